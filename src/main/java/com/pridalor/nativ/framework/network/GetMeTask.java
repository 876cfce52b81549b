/*
 * Fetches the signed-in user's profile and stores it in AppSettings before reporting success. The
 * session token goes into the request twice and is read when the task runs, not when it is built.
 * The outcome is split three ways: a user with an id goes to the result callback, and a missing
 * user or id goes to the error handler. An ApiClientException goes to the unauthorized callback
 * for status 401 and to the error handler otherwise.
 */
package com.pridalor.nativ.framework.network;

import android.util.Log;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.SessionManager;

public class GetMeTask extends BackgroundTask {

    /**
     * Called instead of errorHandler only when the server answers 401.
     */
    private final ErrorCallback unauthorizedCallback;

    public GetMeTask(ResultCallback<User> callback, ErrorCallback errorHandler, ErrorCallback unauthorizedCallback) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.unauthorizedCallback = unauthorizedCallback;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // token for authentication
                try {

                    User user = createApiClient()
                            .usersMeGet(SessionManager.getInstance().getToken(),
                                    SessionManager.getInstance().getToken());

                    // A reply without an id counts as a failure, so AppSettings keeps its previous
                    // user.
                    if(user!=null && user.getId()!=null){
                        AppSettings.getInstance().setUser(user);

                        Log.d("wowGetMe", "user updated successfully");
                        callback.onResult(user);
                    }else {
                        errorHandler.onError();
                    }

                } catch (ApiClientException e) {

                    if (e != null) {
                        AppLogger.errorSafe("UsersGetMe", e.getMessage());
                    }

                    // For example, status 401 goes to unauthorizedCallback, while 404 or 500 go to
                    // errorHandler.
                    if (e.getStatusCode() == 401) {
                        unauthorizedCallback.onError();

                    } else {
                        errorHandler.onError();
                    }
                }
            }
        }, errorHandler);
    }
}
