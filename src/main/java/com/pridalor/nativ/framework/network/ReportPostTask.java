package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Report;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Posts the disqualified and in-city flags for a report. All three values are kept as Strings
 * because the client call takes Strings.
 */
public class ReportPostTask extends BackgroundTask {
    private final String reportId;
    private final String isDisqualified;
    private final String isInCity;

    /**
     * This constructor sets a callback that does nothing, so only errors are reported.
     */
    public ReportPostTask(Integer reportId, Boolean isDisqualified, Boolean isInCity , ErrorCallback errorHandler) {
        // the result is ignored
        this.callback = new ResultCallback() {
            @Override
            public void onResult(Object empty) {
            }
        };
        this.errorHandler = errorHandler;
        // String.valueOf on a null Integer or Boolean gives the text "null" instead of throwing,
        // so a missing value is sent as that word.
        this.reportId = String.valueOf(reportId);
        this.isDisqualified = String.valueOf(isDisqualified);
        this.isInCity = String.valueOf(isInCity);
    }

    public ReportPostTask(Integer reportId, Boolean isDisqualified, Boolean isInCity , ResultCallback callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.reportId = String.valueOf(reportId);
        this.isDisqualified = String.valueOf(isDisqualified);
        this.isInCity = String.valueOf(isInCity);
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // isInCity comes before isDisqualified here, the reverse of the constructor order.
                Report report = createApiClient().reportsIdPost(reportId, SessionManager.getInstance().getToken(), isInCity, isDisqualified, SessionManager.getInstance().getToken());
                callback.onResult(report);
            }
        }, errorHandler);
    }
}
