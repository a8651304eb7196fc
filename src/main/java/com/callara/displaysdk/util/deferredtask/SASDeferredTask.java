package com.callara.displaysdk.util.deferredtask;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

public final class SASDeferredTask {
    @NonNull
    public final Object lock;

    @NonNull
    public final Function0<Boolean> executionLambda;

    public boolean isCompleted;

    /**
     * Create a {@link SASDeferredTask} instance.
     * @param executionLambda lambda to execute resolving the conditions needed executing it.
     * The value returned indicates the completion of the task, stopping its repeated execution. <code>true</code> should be returned
     * if the task has been completed/succeeded and <code>false</code> should be returned otherwise (and later be retried) .
     */
    public SASDeferredTask(@NonNull Function0<Boolean> executionLambda) {
        this.executionLambda = executionLambda;
        lock = new Object();
    }

    public final void executeIfPossible() {
        // The lock serialises callers, so the lambda never runs twice at the same time. Once it
        // returns true, later calls skip it entirely. Until then, each call retries it.
        synchronized (lock) {
            if(!isCompleted) {
                isCompleted = executionLambda.invoke();
            }
        }
    }
}
