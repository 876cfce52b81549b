package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.ApprovedReportRequest;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Creates a report from the latitude, the longitude and the report zip's md5, and returns the
 * server's ApprovedReportRequest.
 */
public class ReportCreateTask extends BackgroundTask {

    String lat;
    String lng;
    String md5;

    public ReportCreateTask(String lat,String lng,String md5, ResultCallback<ApprovedReportRequest> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.lat = lat;
        this.lng = lng;
        this.md5 = md5;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The call order is token, lng, md5, lat, token, which
                // differs from the constructor order. All are Strings, so a swap would still
                // compile.
                ApprovedReportRequest reportResponse = createApiClient().reportsPost(SessionManager.getInstance().getToken(), lng, md5, lat, SessionManager.getInstance().getToken());
                callback.onResult(reportResponse);
            }
        }, errorHandler);
    }
}
