package com.pridatra.download.service;

/**
 * Posted to the main looper so onSuccess runs on the UI thread.
 */
public class SuccessRunnable implements Runnable {
    private final FetchConfigTask task;

    public SuccessRunnable(FetchConfigTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
