/*
 * Shows a wrong-answer screen that can be left only through its confirm button. Back and outside
 * touches cannot cancel it, and the click handlers of outside_layout and wrong_img are cleared.
 * Every dismissal calls the listener's onError, which is set up as soon as the views are built.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

public class QuizWrongDialog extends BaseDialog {
    private ErrorCallback listener;

    public QuizWrongDialog(Context context, ErrorCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onError();
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.outside_layout).setOnClickListener(null);
        findViewById(R.id.wrong_img).setOnClickListener(null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_quiz_wrong;
    }
}
