/*
 * Subclasses build a RequestRunnable in createTask(), and execute() submits it; callback and
 * errorHandler are fields for subclasses to fill and pass along. createApiClient() builds a
 * NativClient proxy from the API Gateway client factory on each call.
 */
package com.pridalor.nativ.framework.request.base;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.pridalor.nativ.clientsdk.NativClient;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Base for server requests; tasks run one at a time on a shared background executor
public abstract class BackgroundTask<T> {

    /**
     * Static and single-threaded, so tasks from every subclass wait in one queue and run in
     * submission order.
     */
    protected static ExecutorService executor = Executors.newFixedThreadPool(1);

    protected ResultCallback<T> callback = null;
    protected ErrorCallback errorHandler = null;

    protected NativClient createApiClient() {
        final ApiClientFactory apiClientFactory = new ApiClientFactory();
        return apiClientFactory.build(NativClient.class);
    }

    protected abstract RequestRunnable createTask();

    public void execute() {
        final RequestRunnable task = createTask();
        executor.execute(task);
    }
}
