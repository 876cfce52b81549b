/*
 * Shows the given text on a correct-answer screen and calls the listener's onError whenever the
 * dialog is dismissed. Back and outside touches cannot cancel it, and the click handlers of
 * outside_layout and img are cleared, leaving the confirm button as the way out.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

public class QuizCorrectWithTextDialog extends BaseDialog {
    private final ErrorCallback listener;
    private final String text;

    public QuizCorrectWithTextDialog(Context context, String text, final ErrorCallback listener) {
        super(context);
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.correct_with_text)).setText(text);
        // Attached when the views are set up rather than in the confirm handler, so the listener
        // runs on any dismissal, including one started from outside this class.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passing null removes any click handler these views had.
        findViewById(R.id.outside_layout).setOnClickListener(null);
        findViewById(R.id.img).setOnClickListener(null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_quiz_correct_with_text;
    }
}
