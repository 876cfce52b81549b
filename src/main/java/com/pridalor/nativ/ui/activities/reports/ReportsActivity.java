/*
 * Hosts the report lists as tabs in a ViewPager backed by TabPagerAdapter, with tab titles that
 * carry counts from PostedReportsManager. Multi-delete selection is a static flag on
 * PostedReportsAdapter: this activity toggles the icons and delete button from it and turns it off
 * when the page changes. While the screen is resumed, a receiver for "upload_proc_prog" broadcasts
 * refreshes every page and title. Tab positions map to title buttons through getTabButtonId, which
 * is not in matching order.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.adapters.PostedReportsAdapter;
import com.pridalor.nativ.ui.adapters.TabPagerAdapter;
import com.pridalor.nativ.ui.fragment.BaseFragment;
import com.pridalor.nativ.ui.fragment.base.RefreshableFragment;
import com.pridalor.nativ.ui.reports.ReportsListFragment;

import java.util.Map;
import java.util.Set;

public class ReportsActivity extends BaseActivity {
    private TabPagerAdapter pagerAdapter;
    /**
     * -1 means "not yet loaded". decrementPendingCount loads it lazily, and updateTabTitles resets
     * it to the current pending size.
     */
    private int remainingCount = -1;
    private boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        PostedReportsManager.getInstance().refreshPostedReports();
        setupPager();
    }


    /**
     * Lowers only the displayed count, not the manager's data. For example, with 5 pending items
     * the first call loads 5 and shows 4, and a second call shows 3.
     */
    public void decrementPendingCount() {
        if (remainingCount == -1) {
            remainingCount = PostedReportsManager.getInstance().getPendingItems().size();
        }

        remainingCount -= 1;
        TextView title = findViewById(getTabButtonId(0));
        title.setText("בטיפול (" + remainingCount + ")");
    }

    /**
     * Position 2 shows all posted items, position 1 the approved items, and position 0 the pending
     * items.
     */
    public void updateTabTitles() {
        remainingCount = PostedReportsManager.getInstance().getPendingItems().size();
        TextView title = findViewById(getTabButtonId(2));
        title.setText("בהעלאה (" + PostedReportsManager.getInstance().getAllPostedItems().size() + ")");

        title = findViewById(getTabButtonId(1));
        title.setText("ממתין לטופס (" + PostedReportsManager.getInstance().getApprovedItems().size() + ")");

        title = findViewById(getTabButtonId(0));
        title.setText("בטיפול (" + PostedReportsManager.getInstance().getPendingItems().size() + ")");
    }

    private void setupPager() {
        updateTabTitles();
        findViewById(R.id.btnMultiDelete).setVisibility(View.GONE);
        ViewPager pager = findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on either side of the current one alive, so their fragments are
        // not rebuilt when tabs are switched.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected tab's title turns black and the others are faded.
                resetTabColors();
                TextView button = findViewById(getTabButtonId(position));
                button.setTextColor(getResources().getColor(R.color.black));

                // Multi-delete is offered only on page 0. Leaving that page resets the delete
                // button's count label to zero and hides it.
                if (position == 0) {// reports in process
                    findViewById(R.id.btnMultiDelete).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btnMultiDelete).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.delete_btn)).setText("מחיקה (0)");
                    findViewById(R.id.delete_btn).setVisibility(View.GONE);
                }

                // Switching pages always ends selection mode, so a selection never carries over
                // between tabs.
                if (PostedReportsAdapter.isSelectionMode()) {
                    clearSelection();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Because the listener was added first, moving to page 1 here runs onPageSelected, which
        // colors the tabs and hides multi-delete.
        pager.setCurrentItem(1);

        bindTabClick(0);
        bindTabClick(2);
        bindTabClick(1);

        // The icon and the delete button's visibility follow the selection flag as it stands after
        // pagerAdapter.deactivateAll() has run.
        findViewById(R.id.btnMultiDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((TextView) findViewById(R.id.delete_btn)).setText("מחיקה (0)");
                findViewById(R.id.delete_btn).setVisibility(PostedReportsAdapter.isSelectionMode() ? View.VISIBLE : View.GONE);

                pagerAdapter.deactivateAll();
                if (PostedReportsAdapter.isSelectionMode()) {
                    ((ImageButton) (findViewById(R.id.btnMultiDelete))).setImageResource(R.drawable.multi_delete_selected);
                    findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
                } else {
                    ((ImageButton) (findViewById(R.id.btnMultiDelete))).setImageResource(R.drawable.multi_delete_not_selected);
                    findViewById(R.id.delete_btn).setVisibility(View.GONE);
                }
            }
        });

        // Acts only in selection mode. After deactivateAll, it turns the flag off and resets the
        // selection of the first ReportsListFragment found in the map's iteration order, then
        // stops.
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PostedReportsAdapter.isSelectionMode()) {
                    pagerAdapter.deactivateAll();

                    if (PostedReportsAdapter.isSelectionMode()) {
                        ((ImageButton) (findViewById(R.id.btnMultiDelete))).setImageResource(R.drawable.multi_delete_selected);
                        findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageButton) (findViewById(R.id.btnMultiDelete))).setImageResource(R.drawable.multi_delete_not_selected);
                        findViewById(R.id.delete_btn).setVisibility(View.GONE);
                    }

                    Set<Map.Entry<Integer, RefreshableFragment>> allFragments = pagerAdapter.getFragments().entrySet();
                    for (Map.Entry<Integer, RefreshableFragment> fragmentEntry : allFragments) {
                        RefreshableFragment fragment = fragmentEntry.getValue();
                        PostedReportsAdapter.setSelectionMode(false);
                        if (fragment instanceof ReportsListFragment) {
                            ((ReportsListFragment) fragment).resetAdapterSelection();
                            break;
                        }
                    }
                }
            }
        });

        // firstLaunch limits this redirect to the first setup. It selects page 1, the same page
        // chosen above.
        if (firstLaunch && getIntent() != null && getIntent().getBooleanExtra("redirectToWaiting", false)) {
            pager.setCurrentItem(1);
        }

        firstLaunch = false;
    }

    /**
     * The flag is cleared inside the loop and each list fragment is refreshed. If the fragment map
     * is empty, the loop never runs and the flag stays true, so the selected icon is kept;
     * otherwise the not-selected icon is shown.
     */
    public void clearSelection() {
        if (PostedReportsAdapter.isSelectionMode()) {
            Set<Map.Entry<Integer, RefreshableFragment>> allFragments = pagerAdapter.getFragments().entrySet();
            for (Map.Entry<Integer, RefreshableFragment> fragmentEntry : allFragments) {
                RefreshableFragment fragment = fragmentEntry.getValue();
                PostedReportsAdapter.setSelectionMode(false);
                if (fragment instanceof ReportsListFragment) {
                    ((ReportsListFragment) fragment).refreshAdapter(true);
                }
            }

            if (PostedReportsAdapter.isSelectionMode()) {
                ((ImageButton) (findViewById(R.id.btnMultiDelete))).setImageResource(R.drawable.multi_delete_selected);
            } else {
                ((ImageButton) (findViewById(R.id.btnMultiDelete))).setImageResource(R.drawable.multi_delete_not_selected);
            }

            ((TextView) findViewById(R.id.delete_btn)).setText("מחיקה (0)");
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Each title button jumps the pager to its position, using the same position-to-button mapping
     * as getTabButtonId.
     */
    private void bindTabClick(final int position) {
        final ViewPager pager = findViewById(R.id.pager);
        findViewById(getTabButtonId(position)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(position);
            }
        });
    }

    private void resetTabColors() {
        TextView button = findViewById(getTabButtonId(0));
        button.setTextColor(getResources().getColor(R.color.black_10_alpha));

        button = findViewById(getTabButtonId(1));
        button.setTextColor(getResources().getColor(R.color.black_10_alpha));

        button = findViewById(getTabButtonId(2));
        button.setTextColor(getResources().getColor(R.color.black_10_alpha));
    }

    @Override
    public void onResume() {
        super.onResume();
        // pagerAdapter is created in onCreate through setupPager, so the check only guards against
        // resuming without it.
        if (pagerAdapter != null) {
            pagerAdapter.refreshAll();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_proc_prog");

        // Registration requires broadcasters to hold the app's permission. It is paired with
        // unregisterReceiver in onPause, so the receiver is registered only while the screen is in
        // the foreground.
        registerReceiver(refreshReceiver, filter, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION", null);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled only when the device has one, it is off and the remote Bluetooth
        // setting is on.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && AppSettings.getInstance().isRemoteBluetoothOn() == true) {
            Log.d("wowBT", "BluetoothAdapter Enabled!");
            bluetoothAdapter.enable();
        }
    }

    @Override
    public void onPause() {
        // Unregistering here balances the registration made in every onResume.
        unregisterReceiver(refreshReceiver);
        Log.d("wowBT", "ReportActivity onPause!");

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The same condition as in onResume is checked again when the screen leaves the
        // foreground.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && AppSettings.getInstance().isRemoteBluetoothOn() == true) {
            Log.d("wowBT", "BluetoothAdapter Enabled!");
            bluetoothAdapter.enable();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        ViewPager pager = findViewById(R.id.pager);
        // Back leaves the screen only when the current page's fragment exists and does not allow
        // an empty state; otherwise the press is consumed and nothing happens.
        if (pagerAdapter.getFragment(pager.getCurrentItem()) != null && !((BaseFragment) pagerAdapter.getFragment(pager.getCurrentItem())).allowsEmptyState()) {
            super.onBackPressed();
        }
    }

    /**
     * A single receiver instance, so the same object is registered and unregistered on each resume
     * and pause.
     */
    ReportsActivity.RefreshReceiver refreshReceiver = new ReportsActivity.RefreshReceiver();

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a true "refresh_all" extra triggers work; other broadcasts of the action are
            // ignored.
            if (intent.hasExtra("refresh_all") && intent.getBooleanExtra("refresh_all", false)) {
                pagerAdapter.refreshAll();
                updateTabTitles();
            }
        }
    }

    /**
     * Position 0 and any unlisted position map to btn_3, position 1 to btn_2, and position 2 to
     * btn_1.
     */
    public int getTabButtonId(int position) {
        switch (position) {
            case 1:
                return R.id.btn_2;
            case 2:
                return R.id.btn_1;
            default:
                return R.id.btn_3;
        }
    }
}
