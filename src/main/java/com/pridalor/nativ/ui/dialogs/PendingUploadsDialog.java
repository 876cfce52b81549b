/*
 * Tells the user about pending uploads and offers two outcomes. The uploads button calls
 * uploadsListener, while the close button and a tap on outside_layout both call closeListener. In
 * each case the callback's onError runs first, a null callback is skipped, and the dialog is
 * dismissed afterwards.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

public class PendingUploadsDialog extends BaseDialog {
    private final ErrorCallback uploadsListener;
    private final ErrorCallback closeListener;

    public PendingUploadsDialog(Context context, ErrorCallback uploadsListener, ErrorCallback closeListener) {
        super(context);
        this.uploadsListener = uploadsListener;
        this.closeListener = closeListener;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onError();
                }
                dismiss();
            }
        });
        // A tap on the surrounding layout counts as closing. No dismiss listener is set here, so
        // these taps are the only route to closeListener.
        findViewById(R.id.outside_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onError();
                }
                dismiss();
            }
        });
        findViewById(R.id.uploads_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uploadsListener != null) {
                    uploadsListener.onError();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pending_uploads;
    }
}
