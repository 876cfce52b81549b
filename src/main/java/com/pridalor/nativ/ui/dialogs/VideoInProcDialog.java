/*
 * Shows the dialog_video_in_proc layout with a confirm button that dismisses it. Nothing is
 * reported to the caller.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.pridalor.nativ.R;

public class VideoInProcDialog extends BaseDialog {
    public VideoInProcDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A view holds only one click listener, so this registration replaces the one above it;
        // both do the same thing.
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_in_proc;
    }
}
