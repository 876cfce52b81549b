/*
 * Lists every item returned by PostedReportsManager in an UploadingReportsAdapter inside a
 * ListView.
 */
package com.pridalor.nativ.ui.dialogs;

import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.ui.adapters.UploadingReportsAdapter;

import java.util.ArrayList;

public class UploadsDialog extends BaseDialog {
    /**
     * Created on the first initViews call and reused after that.
     */
    private UploadingReportsAdapter adapter;

    @Override
    public void initViews() {
        ListView listView = findViewById(R.id.list_view);
        ArrayList<Object> items = PostedReportsManager.getInstance().getAllPostedItems();
        // The first call creates the adapter and attaches it. Any later call keeps the same
        // adapter, swaps in the current items and notifies the list so that it redraws.
        if (adapter == null) {
            adapter = new UploadingReportsAdapter(getContext(), items);
            listView.setAdapter(adapter);
            return;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_uploads;
    }

    protected UploadsDialog() {
        super(null);
    }
}
