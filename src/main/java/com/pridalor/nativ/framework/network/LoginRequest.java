/*
 * Background task for phone-code login. The constructor packs phone, code and push token into one
 * DeviceRegistration; the task posts it, stores the returned token in the session and then calls
 * back. API errors are caught inside the task and sorted by status code, while other exceptions
 * leave run and go to RequestRunnable.
 */
package com.pridalor.nativ.framework.network;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.model.DeviceRegistration;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Logs in with the phone number and its verification code. The user's in_app_token becomes the
 * session token before the callback runs. A code the server refuses (a 4xx reply) goes to
 * wrongCodeHandler; any other failure goes to errorHandler.
 */
public class LoginRequest<T> extends BackgroundTask {

    private final DeviceRegistration registration;
    private final ErrorCallback wrongCodeHandler;

    public LoginRequest(String code, String fcmToken, String phone, ResultCallback<User> callback, ErrorCallback errorHandler, ErrorCallback wrongCodeHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.wrongCodeHandler = wrongCodeHandler;
        // Built once here, so the task always sends the values given at construction.
        registration = new DeviceRegistration();
        registration.setPhone(phone);
        registration.setPhoneVerificationCode(code);
        registration.setDeviceToken(fcmToken);
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    User user = createApiClient().loginPost(registration);

                    // A null reply throws here and reaches errorHandler through RequestRunnable.
                    SessionManager.getInstance().setToken(user.getInAppToken());
                    // Runs after setToken, so the callback and anything it starts already see the
                    // new session token.
                    callback.onResult(user);

                } catch (ApiClientException e) {

                    AppLogger.errorSafe("Login", e.getMessage());

                    // A status from 400 to 499 counts as a refused code, so 401 goes to
                    // wrongCodeHandler; 500, or any status outside that range, goes to
                    // errorHandler.
                    if (e.getStatusCode() >= 400 && e.getStatusCode() < 500) {
                        wrongCodeHandler.onError();
                    } else {
                        errorHandler.onError();
                    }
                }
            }
        }, errorHandler);
    }
}
