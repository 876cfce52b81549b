/*
 * Base for the steps of a report form. It holds the shared ReportDraft passed in through
 * setReport, and requires each step to validate input, refresh its UI and save into the draft.
 */
package com.pridalor.nativ.ui.fragment.base;

import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.ui.fragment.BaseFragment;

public abstract class BaseReportFragment extends BaseFragment {

    protected ReportDraft report;

    public BaseReportFragment(){

    }

    public BaseReportFragment setReport(ReportDraft report){
        this.report = report;
        return this;

    }

    public abstract boolean validate(boolean moveToNext);

    public abstract void updateUi();

    public abstract void saveToReport();
}
