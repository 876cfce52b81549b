/*
 * Tells the user no answer has been chosen yet and blocks cancelling by back or outside touch, so
 * the confirm button is the way to close it. When a listener is given, its onError runs on
 * dismissal.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

public class QuizDidntChooseYetDialog extends BaseDialog {
    private ErrorCallback listener;

    public QuizDidntChooseYetDialog(Context context, ErrorCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // The dismiss listener is only attached when there is a listener, so a null listener just
        // means the dialog closes silently.
        if (listener != null) {
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onError();
                }
            });
        }
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passing null removes any click handlers on these views.
        findViewById(R.id.outside_layout).setOnClickListener(null);
        findViewById(R.id.img).setOnClickListener(null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_quiz_didnt_choose_yet;
    }
}
