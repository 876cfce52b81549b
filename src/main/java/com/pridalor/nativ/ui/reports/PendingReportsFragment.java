/*
 * Runs the shared reports list in mode 0, the read-only approved-items view.
 */
package com.pridalor.nativ.ui.reports;

public class PendingReportsFragment extends ReportsListFragment {
    @Override
    public int getMode() {
        return 0;
    }
}
