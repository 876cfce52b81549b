package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Report;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Approves one change request on a report and passes the updated Report to the callback.
 */
public class ApproveChangesTask extends BackgroundTask {

    private final String reportId;
    private final String approvalNote;
    private final String changeRequestId;

    public ApproveChangesTask(String reportId, String approvalNote, String changeRequestId,
                              ResultCallback<Report> callback, ErrorCallback errorCallback) {
        this.callback = callback;
        this.errorHandler = errorCallback;
        this.reportId = reportId;
        this.approvalNote = approvalNote;
        this.changeRequestId = changeRequestId;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The argument order is id, token, note, token, changeRequestId. The note and the
                // change request id are both Strings, so swapping them would still compile.
                Report response = createApiClient().reportsIdApproveChangesPost(
                        reportId, SessionManager.getInstance().getToken(), approvalNote, SessionManager.getInstance().getToken(), changeRequestId);
                callback.onResult(response);
            }
        }, errorHandler);
    }
}
