/*
 * Loads one page of the signed-in user's reports, chosen by a pagination id, and passes the
 * ReportArray to the callback. The id is stored as given. The session token is read twice when the
 * task runs and sent after the id.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.ReportArray;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

public class UserReportsPaginationTask extends BackgroundTask {

    private final String paginationId;

    public UserReportsPaginationTask(String paginationId, ResultCallback<ReportArray> callback, ErrorCallback errorCallback) {
        this.callback = callback;
        this.errorHandler = errorCallback;
        this.paginationId = paginationId;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // If this call throws, run() exits before the callback, so the callback only ever
                // receives a completed reply.
                ReportArray response = createApiClient().usersMeReportsPaginationIdGet(paginationId, SessionManager.getInstance().getToken(), SessionManager.getInstance().getToken());
                callback.onResult(response);
            }
        }, errorHandler);
    }
}
