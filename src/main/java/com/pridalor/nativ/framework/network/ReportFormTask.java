/*
 * Sends the details of a report draft to the report's form endpoint and passes the Empty reply to
 * the callback. The constructor only keeps a reference to the draft. Its fields are copied into a
 * new ReportForm when the task runs, so changes made to the draft before then are sent.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.clientsdk.model.ReportForm;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

public class ReportFormTask extends BackgroundTask {

    ReportDraft reportForm ;

    public ReportFormTask(ReportDraft reportForm, ResultCallback<Empty> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.reportForm = reportForm;
    }

    @Override
    protected RequestRunnable createTask() {

        String violations = reportForm.getViolations();
        if (violations != null && !violations.trim().isEmpty()) {
            // computed but never used; the form below sends the violations unchanged
            String violationsWithDefault = violations + ",999";
        }

        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {

                ReportForm formRequest = new ReportForm();
                formRequest.setDescription(reportForm.getDescription());
                formRequest.setCity(reportForm.getCity());
                // A null reason is sent as an empty string, while the other text fields are passed
                // exactly as the draft holds them.
                formRequest.setDisqualificationReason(reportForm.getDisqualificationReason()!=null?reportForm.getDisqualificationReason():"");
                // String.valueOf turns each flag into text, such as "true" or "false", because the
                // form takes Strings.
                formRequest.setIsInCity(String.valueOf(reportForm.isInCityFlag()));
                formRequest.setViolationType(reportForm.getViolations());
                formRequest.setIsDisqualified(String.valueOf(reportForm.isDisqualifiedFlag()));
                formRequest.setJunctionOrRoad(reportForm.getJunctionOrRoad());
                formRequest.setIsFamiliarWithDriver(String.valueOf(reportForm.isFamiliarWithDriver()));
                formRequest.setRoadOrStreet(reportForm.getRoadOrStreet());
                formRequest.setCarNum(reportForm.getCarNum());

                // The report id comes from the draft, and the session token is read only now and
                // passed as the last argument.
                Empty reportDetails = createApiClient().reportsIdFormPost(reportForm.getReportId(), formRequest, SessionManager.getInstance().getToken());
                callback.onResult(reportDetails);
            }
        }, errorHandler);
    }
}
