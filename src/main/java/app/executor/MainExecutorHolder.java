/*
 * Lazily creates one shared ExecutorThread on the main looper with double-checked locking;
 * volatile makes the published instance visible to other threads.
 */
package app.executor;

import android.os.Looper;

public final class MainExecutorHolder {

    public volatile static ExecutorThread instance;

    public static ExecutorThread getInstance() {
        if (instance == null) {
            synchronized (MainExecutorHolder.class) {
                if (instance == null) {
                    instance = new ExecutorThread(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }
}
