/*
 * Shows the dialog_blocked layout with a single confirm button that only dismisses the dialog. The
 * dialog keeps no state and reports nothing back to whoever opened it.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.pridalor.nativ.R;

public class BlockedDialog extends BaseDialog {
    public BlockedDialog(Context context) {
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_blocked;
    }
}
