/*
 * Offers navigation in Google Maps, Waze or both, depending on the two flags passed in. Each
 * button sets a dismiss listener and then dismisses. That listener asks the package manager for
 * the app's launch intent and starts the app only if an intent comes back. The result is that the
 * dialog closes first, and if the app is missing, nothing is launched.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pridalor.nativ.R;

public class NavOptionsDialog extends BaseDialog {
    private final boolean googleEnabled;
    private final boolean wazeEnabled;

    public NavOptionsDialog(Context context, boolean googleEnabled, boolean wazeEnabled) {
        super(context);
        this.googleEnabled = googleEnabled;
        this.wazeEnabled = wazeEnabled;
    }

    @Override
    protected void initViews() {
        // The divider shows only when both buttons show. Hidden views are GONE, so they take no
        // space.
        if ((googleEnabled && !wazeEnabled) || (!googleEnabled && wazeEnabled)) {
            findViewById(R.id.div).setVisibility(View.GONE);
        }
        // When both flags are false, both buttons are hidden while the divider stays visible,
        // because the check above covers only the one-button cases.
        if (!googleEnabled) {
            findViewById(R.id.google_btn).setVisibility(View.GONE);
        }
        if (!wazeEnabled) {
            findViewById(R.id.waze_btn).setVisibility(View.GONE);
        }
        findViewById(R.id.google_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launch activity, and the check below skips starting anything
                        // in that case.
                        Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                        if (LaunchIntent != null) {
                            getContext().startActivity(LaunchIntent);
                        }
                    }
                });
                dismiss();
            }
        });
        findViewById(R.id.waze_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.waze");
                        if (LaunchIntent != null) {
                            getContext().startActivity(LaunchIntent);
                        }
                    }
                });
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_nav_options;
    }
}
