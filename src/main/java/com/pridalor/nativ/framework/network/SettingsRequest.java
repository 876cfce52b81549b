/*
 * Background task that fetches the server's key/value settings, sending the session token in both
 * token arguments, and passes the SettingsArray to the callback; errorHandler goes to
 * RequestRunnable with the work.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.SettingsArray;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Fetches the server settings (key/value pairs) and hands the SettingsArray to the callback.
 */
public class SettingsRequest extends BackgroundTask {

    public SettingsRequest(ResultCallback<SettingsArray> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The session token is read when the task runs; before login it is null and the
                // request goes without it.
                SettingsArray settings = createApiClient().settingsGet(SessionManager.getInstance().getToken(), SessionManager.getInstance().getToken());
                // Reached only after settingsGet returns; a failure there leaves run before the
                // callback.
                callback.onResult(settings);
            }
        }, errorHandler);
    }
}
