/*
 * Puts a two-way choice to the user with agree and disagree buttons. Each button calls onError on
 * its own callback, skipping it if null, and then dismisses. This class sets no dismiss listener,
 * so only these two buttons reach the callbacks.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

public class KnowDriverDialog extends BaseDialog {
    private final ErrorCallback agreeListener;
    private final ErrorCallback disagreeListener;
    private Context mContext;

    public KnowDriverDialog(Context context, ErrorCallback agreeListener, ErrorCallback disagreeListener) {
        super(context);
        mContext = context;
        this.agreeListener = agreeListener;
        this.disagreeListener = disagreeListener;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.disagree_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still showing.
                if (disagreeListener != null) {
                    disagreeListener.onError();
                }
                dismiss();
            }
        });
        findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (agreeListener != null) {
                    agreeListener.onError();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_know_driver;
    }
}
