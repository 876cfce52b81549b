package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Posts the user's response about one report. The reply is Empty.
 */
public class FeedbackResponseTask extends BackgroundTask {
    String reportId, response;

    public FeedbackResponseTask(String reportId, String response, ResultCallback<Empty> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.reportId = reportId;
        this.response = response;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The token is passed first and last, with reportId and response between. It is
                // read from the session at run time.
                Empty emptyResponse = createApiClient().feedbackUserResponsePost(SessionManager.getInstance().getToken(),reportId,response,SessionManager.getInstance().getToken());
                callback.onResult(emptyResponse);
            }
        }, errorHandler);
    }
}
