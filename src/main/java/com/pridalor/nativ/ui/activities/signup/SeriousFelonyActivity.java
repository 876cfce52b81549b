/*
 * Shows the activity_serious_felony layout and nothing else: it reads no extras and sets no
 * listeners.
 */
package com.pridalor.nativ.ui.activities.signup;

import android.os.Bundle;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class SeriousFelonyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serious_felony);
    }
}
