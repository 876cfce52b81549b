/*
 * Background task that posts an empty body with the session token to the block-check operation and
 * passes the SystemMessage reply to the callback. The work and errorHandler go to RequestRunnable
 * together; callback and errorHandler are fields inherited from BackgroundTask.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.clientsdk.model.SystemMessage;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Asks the server whether the logged-in user is blocked. A successful reply means the user may
 * go on; a refusal (or any failure) reaches the error callback.
 */
public class BlockCheckRequest extends BackgroundTask {

    public BlockCheckRequest(ResultCallback<SystemMessage> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The token is read when the task runs, not when it is built, so a login that
                // finishes in between is included.
                SystemMessage message = createApiClient().blockCheckPost(new Empty(), SessionManager.getInstance().getToken());
                callback.onResult(message);
            }
        }, errorHandler);
    }
}
