/*
 * Provides the three report-list tabs to a view pager and keeps a map from tab position to the
 * fragment in use, so they can be refreshed together. Fragments enter the map when getItem creates
 * them or instantiateItem returns them, and leave it in destroyItem. refreshAll and deactivateAll
 * act on whatever is in the map at the time they are called.
 */
package com.pridalor.nativ.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pridalor.nativ.ui.fragment.base.RefreshableFragment;
import com.pridalor.nativ.ui.reports.ArchivedReportsFragment;
import com.pridalor.nativ.ui.reports.PendingReportsFragment;
import com.pridalor.nativ.ui.reports.ReportsListFragment;
import com.pridalor.nativ.ui.reports.UploadingReportsFragment;

import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the cases handled in getItem(int); any other position yields null.
     */
    private int pageCount = 3;
    /**
     * Holds only fragments the pager currently has in place, keyed by tab position.
     */
    private HashMap<Integer, RefreshableFragment> fragments = null;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new HashMap<Integer, RefreshableFragment>();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        RefreshableFragment fragment = null;
        // Positions 0, 1 and 2 are the archived, pending and uploading tabs.
        switch (position) {
            case 0:
                fragment = new ArchivedReportsFragment();
                fragments.put(position, fragment);
                return fragment;
            case 1:
                fragment = new PendingReportsFragment();
                fragments.put(position, fragment);
                return fragment;
            case 2:
                fragment = new UploadingReportsFragment();
                fragments.put(position, fragment);
                return fragment;
            default:
                return null;
        }
    }

    /**
     * Returns the live map, so callers see later adds and removes.
     */
    public HashMap<Integer, RefreshableFragment> getFragments() {
        return fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The entry is removed after super.destroyItem returns, so refreshAll and deactivateAll skip this
        // position.
        fragments.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every fragment super.instantiateItem returns here must be a RefreshableFragment, or the cast throws
        // ClassCastException.
        RefreshableFragment fragment = (RefreshableFragment) super.instantiateItem(container, position);
        // Also records fragments the state adapter restores from saved state, which do not pass
        // through getItem.
        fragments.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        // Returns null for a position whose fragment is not in the map.
        return fragments.get(position);
    }

    public void refreshAll() {
        for(RefreshableFragment fragment : fragments.values()) {
            fragment.refresh();
        }
    }

    public void deactivateAll(){
        // The selection-mode toggle runs once, before any list refreshes.
        PostedReportsAdapter.toggleSelectionMode();
        for (Map.Entry<Integer, RefreshableFragment> entry : fragments.entrySet()) {
            RefreshableFragment fragment = entry.getValue();

            // Only report-list fragments are refreshed, each with false.
            if (fragment instanceof ReportsListFragment) {
                ((ReportsListFragment)fragment).refreshAdapter(false);
            }
        }
    }
}
