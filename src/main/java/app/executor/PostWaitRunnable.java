/*
 * Wraps a task so that a thread can post it to a Handler and block until it has run, using this
 * object's monitor and the finished flag for the handoff.
 */
package app.executor;

import android.os.Handler;
import android.os.SystemClock;

public final class PostWaitRunnable implements Runnable {
    public final Runnable task;
    public boolean finished;

    public PostWaitRunnable(final Runnable task) {
        this.task = task;
    }

    // Posts itself to the handler and blocks until run; a timeout <= 0 waits without limit
    public boolean postAndWait(final Handler handler, final long timeout) {
        // Returns false at once when the handler refuses the post, for example when its looper is
        // quitting.
        if (!handler.post(this)) {
            return false;
        }
        synchronized (this) {
            if (timeout > 0) {
                // The remaining wait is recomputed from a fixed deadline after each wake, so
                // interrupts or early wakeups do not extend it. With a timeout of 100 at uptime
                // 1000 and a wake at 1040, the next wait is 60.
                final long expirationTime = SystemClock.uptimeMillis() + timeout;
                while (!finished) {
                    final long delay = expirationTime - SystemClock.uptimeMillis();
                    if (delay <= 0) {
                        return false;
                    }
                    try {
                        wait(delay);
                    } catch (InterruptedException ignored) {
                    }
                }
            } else {
                while (!finished) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            // Runs in finally, so a waiter is released even if the task throws; finished is set
            // under the same lock the waiter checks.
            synchronized (this) {
                finished = true;
                notifyAll();
            }
        }
    }
}
