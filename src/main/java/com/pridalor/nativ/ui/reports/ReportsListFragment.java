/*
 * Base for report list screens whose subclass picks a mode through getMode. Each refresh reloads
 * that mode's items from PostedReportsManager. On first use it builds the PostedReportsAdapter;
 * after that it swaps the new items into the existing adapter. The adapter's selection callback
 * keeps the host's delete button label in step with the number of selected rows. In mode 1 a
 * footer button opens the archive screen.
 */
package com.pridalor.nativ.ui.reports;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.storage.DimensionUtil;
import com.pridalor.nativ.ui.activities.reports.ArchivedReportsActivity;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.adapters.PostedReportsAdapter;
import com.pridalor.nativ.ui.fontable_views.FontableBoldButton;
import com.pridalor.nativ.ui.fragment.base.RefreshableFragment;

import java.util.ArrayList;

public abstract class ReportsListFragment extends RefreshableFragment {

    private ArrayList<ReportArrayItem> reports;

    private PostedReportsAdapter adapter;
    private FontableBoldButton archiveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reports;
    }


    @Override
    public void setupView() {
        super.setupView();
        refreshList();
    }

    public void refreshList() {
        if (getView() == null) return;

        ListView listView = getView().findViewById(R.id.list_view);
        // Starts true, so only mode 0 turns editing off.
        boolean editable = true;
        switch (getMode()) {
            case 0:
                reports = PostedReportsManager.getInstance().getApprovedItems();
                editable = false;
                break;
            case 1:
                reports = PostedReportsManager.getInstance().getPendingItems();
                break;
        }

        // The adapter and its listeners are built only once; later refreshes reuse it, so
        // listeners are never attached twice.
        if (adapter == null) {
            Log.d("refresh_frags", "refreshing new mode " + getMode() + ", count = " + reports.size());

            adapter = new PostedReportsAdapter(this.getView().getContext(), reports, true, editable)
                    .setSelectionListener(new ResultCallback<Integer>() {
                        @Override
                        public void onResult(Integer selectedCount) {
                            // Writes the selected count into the delete label, so 3 selected rows
                            // give "מחיקה (3)". It does nothing when the host has no such button.
                            if (getActivity() == null || getActivity().findViewById(R.id.delete_btn) == null) return;
                            ((TextView) getActivity().findViewById(R.id.delete_btn)).setText("מחיקה (" + selectedCount + ")");
                        }
                    });

            // Only in mode 1 does an adapter change decrement the host's pending count, and only
            // when the host is a ReportsActivity.
            if (getMode() == 1) {
                adapter.setChangeListener(new PostedReportsAdapter.OnChangeListener() {
                    @Override
                    public void onChanged() {
                        if (getActivity() instanceof ReportsActivity) {
                            ((ReportsActivity) getActivity()).decrementPendingCount();
                        }
                    }
                });
            }

            listView.setAdapter(adapter);
        } else {
            Log.d("refresh_frags", "refreshing mode " + getMode() + ", count = " + reports.size());
            adapter.setReports(reports);
            adapter.notifyDataSetChanged();
        }

        // Runs on every refresh in mode 1; addArchiveFooter keeps the list to a single footer.
        if (getMode() == 1) {
            addArchiveFooter();
        }
    }

    private void addArchiveFooter() {
        ListView listView = getView().findViewById(R.id.list_view);

        // The button is created once and reused across refreshes.
        if (archiveButton == null) {
            archiveButton = new FontableBoldButton(getView().getContext());
            archiveButton.setText("הצג את כל ארכיון הדיווחים");
            archiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportsListFragment.this.getActivity(), ArchivedReportsActivity.class);
                    startActivity(intent);
                }
            });
            archiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            archiveButton.setBackgroundColor(Color.WHITE);
            // The height is 40 dp converted to pixels for the current display.
            archiveButton.setHeight(DimensionUtil.dpToPx(getView().getContext(), 40));
        }

        // Removing the button before adding it stops repeated refreshes from stacking duplicate
        // footers.
        listView.removeFooterView(archiveButton);
        listView.addFooterView(archiveButton);
    }

    @Override
    public void refresh() {
        refreshList();
    }

    /**
     * Called to re-render the reports list
     * @param clearMultiSelection provided in case of when selection should be cleared
     */
    public void refreshAdapter(boolean clearMultiSelection) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Both steps need the adapter, so nothing happens before the first refreshList.
        if (clearMultiSelection && adapter != null) {
            adapter.clearSelection();
        }
    }

    public void resetAdapterSelection() {
        // Unlike refreshAdapter there is no null check, so refreshList must already have built the
        // adapter.
        adapter.hideSelectedReports();
    }

    @Override
    public boolean allowsEmptyState() {
        // While the adapter is in selection mode, the host's selection is cleared and the empty
        // state is allowed, whatever the base class would return.
        if(PostedReportsAdapter.isSelectionMode()) {
            if (getActivity() instanceof  ReportsActivity) {
                ((ReportsActivity) getActivity()).clearSelection();
            }
            return true;
        }
        return super.allowsEmptyState();
    }

	/**
	 * 0 shows approved items, not editable. 1 shows pending items, editable, with the archive
	 * footer.
	 */
	abstract public int getMode();
}
