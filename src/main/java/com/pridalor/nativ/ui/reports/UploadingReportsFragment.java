/*
 * Lists every posted report with its upload progress and keeps the list current from broadcasts.
 * setupView registers ProgressReceiver for the progress action, and onDestroy unregisters it from
 * the same activity. Each broadcast stores the progress in PostedReportsManager, and the list is
 * then rebuilt from there. The adapter is created once, with listeners that update the host's tab
 * titles and restart failed uploads.
 */
package com.pridalor.nativ.ui.reports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.adapters.UploadingReportsAdapter;
import com.pridalor.nativ.ui.fragment.base.RefreshableFragment;

import java.util.ArrayList;

/**
 * Uploading reports.
 */
public class UploadingReportsFragment extends RefreshableFragment {

    private UploadingReportsAdapter adapter;
    /**
     * Created with the fragment, so setupView registers and onDestroy unregisters the same
     * instance.
     */
    ProgressReceiver progressReceiver = new ProgressReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setupView() {
        super.setupView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_proc_prog");
        // Only senders holding the given permission can deliver the progress action to this
        // receiver.
        getActivity().registerReceiver(progressReceiver, filter, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION", null);

        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on setupView having registered the receiver on this same activity.
        getActivity().unregisterReceiver(progressReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reports;
    }

    public void refreshList() {
        if (getView() == null) return;

        ListView listView = getView().findViewById(R.id.list_view);
        ArrayList<Object> items = PostedReportsManager.getInstance().getAllPostedItems();

        // The first call creates the adapter and its listeners; later calls only swap in the new
        // item list and redraw.
        if (adapter == null) {
            adapter = new UploadingReportsAdapter(getView().getContext(), items);
            adapter.setDataChangedListener(new UploadingReportsAdapter.OnDataChangedListener() {
                @Override
                public void onDataChanged() {
                    // When the adapter's data changes, the tab titles are refreshed if the host is
                    // a ReportsActivity.
                    if (getActivity() instanceof ReportsActivity) {
                        ((ReportsActivity) getActivity()).updateTabTitles();
                    }
                }
            });
            listView.setAdapter(adapter);
            // A retry tap on a failed row ("העלה מחדש") starts that report's upload again.
            adapter.setReportRetryListener(new UploadingReportsAdapter.OnReportRetryListener() {
                @Override
                public void onRetry(int clientId) {
                    ReportUploader.retryUpload(clientId);
                }
            });
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void cancelUpload(int clientId) {
        ReportUploader.cancelUpload(clientId);
    }

    @Override
    public void refresh() {
        refreshList();
    }

    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts missing either the id or the progress extra are ignored.
            if (!intent.hasExtra("id") || !intent.hasExtra("progress"))
                return;
            int reportClientId = intent.getIntExtra("id", 0),
                    progress = intent.getIntExtra("progress", 0);

            // update progress in list
            PostedReportsManager.getInstance().setReportProgress(reportClientId, progress);
            // The progress is stored first, so the rebuilt list reads the new value from the
            // manager.
            refreshList();
        }
    }
}
