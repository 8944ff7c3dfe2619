/*
 * Exchanger bound to the thread that constructs it: the standard exchange methods throw
 * RuntimeException on any other thread, while the unchecked variants skip the check so the other
 * party can pair with it.
 */
package app.executor;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadBoundExchanger<V> extends Exchanger<V> {
    public final long threadId;
    public final String threadName;

    public ThreadBoundExchanger() {
        // Captured at construction, so only the creating thread passes the checks in exchange.
        this.threadId = Thread.currentThread().getId();
        this.threadName = Thread.currentThread().getName();
    }

    /**
     * No thread check; meant for the side that is not the bound thread.
     */
    public V exchangeUnchecked(final V x) throws InterruptedException {
        return super.exchange(x);
    }

    public V exchangeUncheckedTimed(final V x, final long timeout, final TimeUnit unit) throws InterruptedException, TimeoutException {
        return super.exchange(x, timeout, unit);
    }

    @Override
    public V exchange(final V x) throws InterruptedException {
        final long currentThreadId = Thread.currentThread().getId();
        if (currentThreadId != threadId) {
            throw new RuntimeException("you must call exchange in the thread id:" + currentThreadId + " thread name:" + threadName);
        }
        return super.exchange(x);
    }

    @Override
    public V exchange(final V x, final long timeout, final TimeUnit unit) throws InterruptedException, TimeoutException {
        final long currentThreadId = Thread.currentThread().getId();
        if (currentThreadId != threadId) {
            throw new RuntimeException("you must call exchange in the thread id:" + currentThreadId + " thread name:" + threadName);
        }

        return super.exchange(x, timeout, unit);
    }

}
