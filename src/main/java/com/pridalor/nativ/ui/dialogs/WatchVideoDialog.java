/*
 * Offers to play a video or skip it. Skip calls the listener's onError and dismisses at once.
 * Watch dismisses first, and its dismiss listener then starts SimpleVideoActivity with a fixed
 * video address and the same listener.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.ui.activities.video.SimpleVideoActivity;

public class WatchVideoDialog extends BaseDialog {
    private final ErrorCallback listener;

    public WatchVideoDialog(Context context, final ErrorCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onError();
                dismiss();
            }
        });
        findViewById(R.id.watch_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting the activity from the dismiss listener launches it only after the
                // dialog has closed. On this path the listener is handed to SimpleVideoActivity,
                // so that activity, not this dialog, decides when it is called.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        SimpleVideoActivity.start(getContext(), "https://media.example/intro-video.mp4", listener);
                    }
                });
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_watch_video;
    }
}
