/*
 * Only Exception subclasses are caught, so an Error thrown by the task still leaves run(). The
 * failure callback takes no arguments and learns nothing of the cause, which goes only to the log
 * and the stack trace.
 */
package com.pridalor.nativ.framework.request.base;

import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

// runs a task and reports any exception to the error callback
public class RequestRunnable implements Runnable
{
    private Runnable task;
    private ErrorCallback onFailure;

    public RequestRunnable(Runnable task, ErrorCallback onFailure)
    {
        this.onFailure = onFailure;
        this.task = task;
    }

    @Override
    public void run()
    {
        try
        {
            task.run();
        }
        catch ( Exception ex ) {
            // error handling
            if(ex != null) {
                AppLogger.errorSafe("ServerRequestRunnable", ex.getMessage());
                ex.printStackTrace();
            }

            if(onFailure != null)
                onFailure.onError();
        }
    }
}
