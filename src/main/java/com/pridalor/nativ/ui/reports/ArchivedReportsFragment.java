/*
 * Runs the shared reports list in mode 1, the pending-items view.
 */
package com.pridalor.nativ.ui.reports;

public class ArchivedReportsFragment extends ReportsListFragment {
    @Override
    public int getMode() {
        return 1;
    }
}
