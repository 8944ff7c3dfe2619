/*
 * Posted to the main thread, it reports a failed config fetch through the FetchConfigTask's
 * callback.
 */
package com.pridatra.download.service;

public class FailureRunnable implements Runnable {
    private final FetchConfigTask task;

    public FailureRunnable(FetchConfigTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFailure();
    }
}
