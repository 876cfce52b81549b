/*
 * Updates the favorite and hidden flags of one report in the background. Both constructors convert
 * the Integer id and the Boolean flags to Strings once, at construction. The first constructor
 * installs a callback that does nothing, so only failures reach the caller.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Report;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Posts the favorite and hidden flags for a report. All three values are kept as Strings
 * because the client call takes Strings.
 */
public class ReportPostTask extends BackgroundTask {
    private final String reportId;
    private final String isFavorite;
    private final String isHidden;

    public ReportPostTask(Integer reportId, Boolean isFavorite, Boolean isHidden , ErrorCallback errorHandler) {
        // the result is ignored
        this.callback = new ResultCallback() {
            @Override
            public void onResult(Object empty) {
            }
        };
        this.errorHandler = errorHandler;
        // String.valueOf on a boxed value gives its text, or "null" for null. For example, id 7,
        // favorite true and hidden null become "7", "true" and "null".
        this.reportId = String.valueOf(reportId);
        this.isFavorite = String.valueOf(isFavorite);
        this.isHidden = String.valueOf(isHidden);
    }

    /**
     * The raw ResultCallback accepts a callback of any type, and it receives the Report returned
     * by the server.
     */
    public ReportPostTask(Integer reportId, Boolean isFavorite, Boolean isHidden , ResultCallback callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.reportId = String.valueOf(reportId);
        this.isFavorite = String.valueOf(isFavorite);
        this.isHidden = String.valueOf(isHidden);
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // isHidden comes before isFavorite here, the reverse of the constructor order.
                Report report = createApiClient().reportsIdPost(reportId, SessionManager.getInstance().getToken(), isHidden, isFavorite, SessionManager.getInstance().getToken());
                // With the first constructor this call has no effect.
                callback.onResult(report);
            }
        }, errorHandler);
    }
}
