package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.ApprovedReportRequest;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Creates a report from a plate number, a junction number and a description, and returns the
 * server's ApprovedReportRequest.
 */
public class ReportCreateTask extends BackgroundTask {

    String plate_number;
    String junctionNumber;
    String description;

    public ReportCreateTask(String plate_number,String junctionNumber,String description, ResultCallback<ApprovedReportRequest> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.plate_number = plate_number;
        this.junctionNumber = junctionNumber;
        this.description = description;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The call order is token, junctionNumber, description, plate_number, token, which
                // differs from the constructor order. All are Strings, so a swap would still
                // compile.
                ApprovedReportRequest reportResponse = createApiClient().reportsPost(SessionManager.getInstance().getToken(), junctionNumber, description, plate_number, SessionManager.getInstance().getToken());
                callback.onResult(reportResponse);
            }
        }, errorHandler);
    }
}
