/*
 * Shows a server-error layout with two buttons. Close only finishes this screen. The other button
 * opens GetPhoneActivity without animation and then finishes, so the phone screen replaces this
 * one instead of stacking on top of it.
 */
package com.pridalor.nativ.ui.activities.signup;

import android.os.Bundle;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class ServerErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_error);

        setupButtons();
    }

    private void setupButtons() {

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        findViewById(R.id.btnGetPhone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startActivityNoAnimation(ServerErrorActivity.this, GetPhoneActivity.class);

                finish();
            }
        });
    }
}
