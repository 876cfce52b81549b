/*
 * Sends the current device details and the user's profile fields to the server, then stores the
 * returned user and its in-app token. The first constructor reads email, name and idn from
 * AppSettings when the task is built and leaves quizStatus empty. The second constructor takes all
 * four values from the caller. The device data, the FCM token and the session token are read only
 * when the task runs. AppSettings and SessionManager are updated before the callback fires, so the
 * callback sees the new state.
 */
package com.pridalor.nativ.framework.network;

import android.os.Build;
import android.util.Log;

import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.model.DeviceInfoRequest;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.SessionManager;

/**
 * Task to update the currently logged in user.
 */
public class UserUpdateTask extends BackgroundTask {

    String email;

    String name;

    String idn;

    /**
     * Stays empty unless the second constructor sets it.
     */
    String quizStatus = "";

    public UserUpdateTask(ResultCallback<User> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        // A null setting becomes an empty string here, so a missing email is sent as "". The
        // second constructor passes nulls through unchanged.
        this.email = nullToEmpty(AppSettings.getInstance().getEmail());
        this.name = nullToEmpty(AppSettings.getInstance().getName());
        this.idn = nullToEmpty(AppSettings.getInstance().getIdn());

        Log.d("wowApi", "quizStatus: " + quizStatus);
    }

    public UserUpdateTask(String email, String name, String idn, String quizStatus, ResultCallback<User> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.email = email;
        this.name = name;
        this.idn = idn;
        this.quizStatus = quizStatus;

        Log.d("wowApi", "quizStatus: " + quizStatus);
    }

    private static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }


    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // token for authentication

                String model = Build.DEVICE + " - " + Build.MODEL;
                String osVersion = String.valueOf(Build.VERSION.SDK_INT);
                String appVersion = "15";
                String fcmToken = AppSettings.getInstance().getFcmToken();
                // Read before the request, so the call authenticates with the current token even
                // though that token is replaced below.
                String token = SessionManager.getInstance().getToken();

                DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
                deviceInfoRequest.setOsType("1");
                deviceInfoRequest.setOsVersion(osVersion);
                deviceInfoRequest.setDeviceType(model);
                deviceInfoRequest.setAppVersion(appVersion);
                deviceInfoRequest.setDeviceToken(fcmToken);
                // With the first constructor these are the getEmail, getName and getIdn values.
                deviceInfoRequest.setEmail(email);
                deviceInfoRequest.setName(name);
                deviceInfoRequest.setQuizStatus(quizStatus);
                deviceInfoRequest.setIdn(idn);
                deviceInfoRequest.setInAppToken(SessionManager.getInstance().getToken());

                User user = createApiClient().usersMePost(deviceInfoRequest, token);

                AppSettings.getInstance().setUser(user);
                // Every later getToken call returns this new token instead of the one used for
                // this request.
                SessionManager.getInstance().setToken(user.getInAppToken());

                Log.d("wowApi", "quizStatus: " + quizStatus);

                // A null callback is allowed, and the stored user and token are updated either
                // way.
                if (callback != null) {
                    callback.onResult(user);
                }
            }
        }, errorHandler);
    }

}
