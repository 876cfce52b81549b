/*
 * Shows the terms screen. Checking the box shows a progress bar and, after a delay, opens
 * MainActivity and finishes this screen. The link opens the terms page in a browser through an
 * ACTION_VIEW intent.
 */
package com.pridalor.nativ.ui.activities.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;

public class TosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tos);

        CheckBox checkbox = findViewById(R.id.checkBox);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Only checking the box schedules navigation. Unchecking does nothing and does not
                // cancel a run that is already scheduled.
                if(isChecked == true) {

                    TosActivity.this.findViewById(R.id.pb).setVisibility(View.VISIBLE);

                    final Handler handler = new Handler();

                    // After the spinner shows, there is a 1000 ms delay before MainActivity opens
                    // and this screen finishes; a screen already finishing (by back or an earlier
                    // run) opens nothing.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (!isFinishing()) {
                                MainActivity.startActivityNoAnimation(TosActivity.this, MainActivity.class);
                                finish();
                            }
                        }
                    }, 1000);
                }
            }
        });

        findViewById(R.id.tosLink).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/tos"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Runs after the default back handling has finished the screen. Leaving by back empties
        // the API token stored in AppSettings, while the checkbox path leaves it as it is.
        AppSettings.getInstance().setApiToken("");
    }
}
