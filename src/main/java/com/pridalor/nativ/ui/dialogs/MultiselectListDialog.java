/*
 * Shows the given strings in a MultiSelectAdapter with the given starting selection, and on select
 * passes the adapter's chosen ids to the listener before dismissing. Cancel dismisses without
 * reporting anything.
 */
package com.pridalor.nativ.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.ui.adapters.MultiSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiselectListDialog extends BaseDialog {
    private final List<String> items;
    private final ResultCallback<ArrayList<Integer>> listener;
    /**
     * Starting selection handed straight to the adapter; MultiSelectAdapter decides what these
     * integers refer to.
     */
    private final List<Integer> selected;

    public MultiselectListDialog(Context context, List<String> items, List<Integer> selected, ResultCallback<ArrayList<Integer>> listener) {
        super(context);
        this.selected = selected;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        ListView listView = findViewById(R.id.list_view);
        final MultiSelectAdapter adapter = new MultiSelectAdapter(getContext(), items, selected);
        listView.setAdapter(adapter);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // Unlike the single-choice reason dialog, select reports whatever the adapter
                    // holds, with no check that anything is chosen.
                    listener.onResult(adapter.getSelectedIds());
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_multiselect_list;
    }
}
