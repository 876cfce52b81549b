/*
 * Background task that posts a contact-form message with the session token and hands the Empty
 * reply to the callback; errorHandler goes to RequestRunnable along with the work.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Sends a free-text message from the contact form. The reply is Empty.
 */
public class GeneralFeedbackRequest extends BackgroundTask {

    private final String description;

    public GeneralFeedbackRequest(String description, ResultCallback<Empty> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.description = description;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The token is read at run time, not captured in the constructor, so a task built
                // before login sends whatever token the session holds when it runs.
                Empty response = createApiClient().feedbackGeneralPost(SessionManager.getInstance().getToken(), description, SessionManager.getInstance().getToken());
                callback.onResult(response);
            }
        }, errorHandler);
    }
}
