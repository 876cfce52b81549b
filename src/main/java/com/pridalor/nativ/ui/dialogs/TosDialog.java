/*
 * Asks the user to accept the terms of use. The checkbox writes its state straight into
 * AppSettings, the tos_text view opens TosActivity, and confirm reads the stored flag back. If the
 * terms are agreed, confirm dismisses and then calls the listener's onError; if not, the dialog
 * stays open and shows a Hebrew toast.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.signup.TosActivity;

public class TosDialog extends BaseDialog {
    private Context mContext;
    private final ErrorCallback listener;

    public TosDialog(Context context, ErrorCallback listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        ((CheckBox) findViewById(R.id.agree_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored on every toggle rather than on confirm. Unchecking clears
                // the stored flag, and closing the dialog any other way still leaves the last
                // choice saved.
                AppSettings.getInstance().setTosAgreed(Boolean.valueOf(isChecked));
            }
        });
        findViewById(R.id.tos_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TosActivity.class));
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Because this reads AppSettings rather than the checkbox, a flag that was already
                // stored before the dialog opened lets confirm pass even if the box was never
                // ticked here.
                if (AppSettings.getInstance().isTosAgreed()) {
                    // The listener is attached only on this path, so it runs only after an agreed
                    // confirm, once the dialog is gone.
                    setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });
                    dismiss();
                } else {
                    Toast.makeText(mContext, "אנא אשר את תנאי השימוש", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tos;
    }
}
