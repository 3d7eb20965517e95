/*
 * run calls doInBackground on the caller's thread and catches anything it throws. It then posts
 * one Runnable to the given handler, and that Runnable calls onFailed if something was thrown and
 * onCompleted otherwise.
 */
package com.telveza.ads.utils;

import android.os.Handler;

/**
 * Work that TaskExecutor runs off the main thread; its result comes back on the main thread,
 * unless the task was cancelled.
 */
public abstract class BackgroundTask {
    /**
     * Volatile so a cancel made on one thread is seen by the posted Runnable on another.
     */
    private volatile boolean cancelled = false;

    protected abstract Object doInBackground() throws Throwable;

    protected abstract void onCompleted(Object result);

    protected abstract void onFailed(Throwable throwable);

    public void cancel() {
        cancelled = true;
    }

    void run(Handler mainHandler) {
        Object result = null;
        Throwable error = null;
        try {
            result = doInBackground();
        } catch (Throwable e) {
            error = e;
        }
        final Object finalResult = result;
        final Throwable finalError = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked at delivery, so cancelling while doInBackground is still
                // running also drops both callbacks.
                if (cancelled) {
                    return;
                }
                if (finalError != null) {
                    onFailed(finalError);
                } else {
                    onCompleted(finalResult);
                }
            }
        });
    }
}
