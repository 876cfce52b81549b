/*
 * Lists the disqualification reasons from AppSettings in a SelectableItemAdapter and returns the
 * reason the user picks. Cancel dismisses without calling the listener. Select only acts once the
 * adapter has a selected item; it then passes that item to the listener, if there is one, and
 * dismisses.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.DisqualificationReason;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.adapters.SelectableItemAdapter;

public class DisqReasonSelectDialog extends BaseDialog {
    /**
     * May be null; the select handler checks it before calling it.
     */
    private final ResultCallback<DisqualificationReason> listener;

    public DisqReasonSelectDialog(Context context, ResultCallback<DisqualificationReason> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        ListView listView = findViewById(R.id.list_view);
        final SelectableItemAdapter adapter = new SelectableItemAdapter(getContext(), AppSettings.getInstance().getDisqualificationReasons());
        listView.setAdapter(adapter);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap with nothing selected leaves the dialog open, so the listener never
                // receives a null reason.
                if (adapter.getSelectedItem() != null) {
                    if (listener != null) {
                        listener.onResult(adapter.getSelectedItem());
                    }
                    dismiss();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_disq_reason_select;
    }
}
