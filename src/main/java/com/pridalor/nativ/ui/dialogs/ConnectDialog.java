/*
 * Shows the location prompt and sends the user to the system location settings. Tapping the button
 * leaves the dialog open.
 */
package com.pridalor.nativ.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.pridalor.nativ.R;

/**
 * Location-off prompt. Its button opens the system location settings; the caller dismisses the
 * dialog once location is back on.
 */
public class ConnectDialog extends BaseDialog {
    /**
     * Kept so that the settings screen is started from the activity that owns the dialog.
     */
    private final Activity activity;

    public ConnectDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.location_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain location_settings_btn, because initViews looks it up without a
        // null check.
        return R.layout.dialog_connect;
    }
}
