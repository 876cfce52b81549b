/*
 * Asks the server for access for one phone number, without sending a session token. The
 * constructor wraps the number in a PhoneRequest. createTask returns a RequestRunnable whose body
 * posts that request through the API client and hands the Empty reply to the callback, with the
 * error handler passed alongside.
 */
package com.pridalor.nativ.framework.network;

import android.util.Log;

import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.model.PhoneRequest;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;

public class AccessRequestTask<T> extends BackgroundTask {

    /**
     * Built once in the constructor and only read when the task runs.
     */
    private PhoneRequest accessRequest ;

    public AccessRequestTask(String phone, ResultCallback<Empty> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        Log.d("wowPostRequestAccess", "phone: " + phone);
        accessRequest = new PhoneRequest();
        accessRequest.setPhone(phone);
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                Empty empty = createApiClient().requestAccessPost(accessRequest);
                callback.onResult(empty);
            }
        }, errorHandler);
    }
}
