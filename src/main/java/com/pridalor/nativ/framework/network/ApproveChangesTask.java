package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Report;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Answers the changes made to a report with an approval status and a comment, and passes the
 * updated Report to the callback.
 */
public class ApproveChangesTask extends BackgroundTask {

    private final String reportId;
    private final String approvalStatus;
    private final String comment;

    public ApproveChangesTask(String reportId, String approvalStatus, String comment,
                              ResultCallback<Report> callback, ErrorCallback errorCallback) {
        this.callback = callback;
        this.errorHandler = errorCallback;
        this.reportId = reportId;
        this.approvalStatus = approvalStatus;
        this.comment = comment;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The argument order is id, token, approvalStatus, token, comment. The status and
                // the comment are both Strings, so swapping them would still compile.
                Report response = createApiClient().reportsIdApproveChangesPost(
                        reportId, SessionManager.getInstance().getToken(), approvalStatus, SessionManager.getInstance().getToken(), comment);
                callback.onResult(response);
            }
        }, errorHandler);
    }
}
