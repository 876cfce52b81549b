/*
 * Sends the device coordinates to the server in the background and ignores the reply. Both values
 * become Strings by concatenation, so 12.5 is sent as "12.5".
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;
import com.pridalor.nativ.framework.session.SessionManager;

public class LocationUpdateTask extends BackgroundTask {

    double latitude, longitude;

    public LocationUpdateTask(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {

            @Override
            public void run() {

                String token = SessionManager.getInstance().getToken();

                // Longitude is passed before latitude, and the token read just above is sent as
                // the last argument.
                createApiClient().usersMeLocationPost(SessionManager.getInstance().getToken(),
                        longitude+"",
                        latitude+"",
                        token);

            }
        }, errorHandler);
    }
}
