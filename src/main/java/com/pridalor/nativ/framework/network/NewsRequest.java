/*
 * Background task that fetches the news list without a session token and passes the NewsItemArray
 * to the callback; errorHandler goes to RequestRunnable with the work.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.NewsItemArray;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;

/**
 * Fetches the news list, which needs no token, and hands the NewsItemArray to the callback.
 */
public class NewsRequest extends BackgroundTask {

    public NewsRequest(ResultCallback<NewsItemArray> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The reply goes to the callback as returned; this task does not check it for null
                // or emptiness.
                NewsItemArray news = createApiClient().newsGet();
                callback.onResult(news);
            }
        }, errorHandler);
    }
}
