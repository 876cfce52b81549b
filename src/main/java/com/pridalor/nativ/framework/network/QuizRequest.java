/*
 * Background task that fetches the quiz questions without a session token and passes the
 * QuizQuestionsArray to the callback; errorHandler goes to RequestRunnable with the work.
 */
package com.pridalor.nativ.framework.network;

import com.pridalor.nativ.clientsdk.model.QuizQuestionsArray;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.request.base.BackgroundTask;
import com.pridalor.nativ.framework.request.base.RequestRunnable;

/**
 * Fetches the quiz questions, which need no token, and hands the QuizQuestionsArray to the
 * callback.
 */
public class QuizRequest extends BackgroundTask {

    public QuizRequest(ResultCallback<QuizQuestionsArray> callback, ErrorCallback errorHandler) {
        this.callback = callback;
        this.errorHandler = errorHandler;
    }

    @Override
    protected RequestRunnable createTask() {
        return new RequestRunnable(new Runnable() {
            @Override
            public void run() {
                // The reply goes to the callback unchanged, on the thread that runs the task.
                QuizQuestionsArray questions = createApiClient().quizGet();
                callback.onResult(questions);
            }
        }, errorHandler);
    }
}
