/*
 * Runs work on one Looper's thread through a Handler, either queued without waiting (execute,
 * post, postDelayed, runNowOrPost) or with the caller blocking until it is done. executeAndGet and
 * executeAndGetTimed go through postCallable. Off the looper thread it posts the callable and
 * returns a fresh ThreadBoundExchanger, and the caller swaps exchangeToken for the result. On the
 * looper thread it calls the callable inline and returns the shared syncExchanger, which already
 * holds the result. runAndWait instead posts a PostWaitRunnable and waits on its monitor, and an
 * exception from a callable is printed and gives a null result.
 */
package app.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutorThread implements Executor {

    /**
     * Placeholder that the waiting caller passes into the exchange; the handler side ignores what
     * it receives back, so only the result crosses threads.
     */
    public final static Object exchangeToken = new Object();

    /**
     * How long the handler thread waits for the caller to take a result; a negative value waits
     * without limit. If the caller has already timed out, the handler thread blocks up to this
     * long and then prints the TimeoutException.
     */
    public long timeoutMillis = 5000L;
    /**
     * Shared by every same-thread call: setValue stores the result, and the next exchange returns
     * it and resets it to null.
     */
    public final ValueExchanger<Object> syncExchanger = new ValueExchanger<>();

    /**
     * Binds to the calling thread's looper; checkNotNull throws NullPointerException when that
     * thread has none.
     */
    public ExecutorThread() {
        this(Looper.myLooper());
    }

    public ExecutorThread(final Looper looper) {
        this.looper = checkNotNull(looper);
        this.handler = new Handler(looper);
    }

    public final Looper looper;
    public final Handler handler;

    public static ExecutorThread createNamedExecutor(final String taskName) {
        return createExecutor(taskName, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the handler is usable as
     * soon as this returns.
     */
    public static ExecutorThread createExecutor(final String taskName, final int priority) {
        final HandlerThread thread = new HandlerThread(taskName, priority);
        thread.start();
        final Looper threadLooper = thread.getLooper();
        return new ExecutorThread(threadLooper);
    }

    public static <T> T checkNotNull(final T reference) {
        Objects.requireNonNull(reference);
        return reference;
    }

    public <T> T executeAndGet(final Callable<T> callable) {

        T result = null;
        try {
            // A negative timeout takes the untimed exchange, so this catch is not expected to run.
            result = executeAndGetTimed(callable, -1);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new UnknownError("UnknownError exchange error ");
        }
        return result;

    }

    /**
     * A negative timeout waits without limit; otherwise the caller waits up to timeout
     * milliseconds and then gets TimeoutException. An interrupt restores the thread's interrupt
     * flag and returns null.
     */
    public <T> T executeAndGetTimed(final Callable<T> callable, final long timeout) throws TimeoutException {
        final Exchanger<T> exchanger = postCallable(callable);
        try {
            T result = null;
            if (timeout < 0) {
                result = exchanger.exchange((T) exchangeToken);
            } else {
                result = exchanger.exchange((T) exchangeToken, timeout, TimeUnit.MILLISECONDS);
            }
            return result;

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public void execute(Runnable command) {
        post(command);
    }

    // Runs the callable on this looper; the returned exchanger hands its result to the calling thread
    public <T> Exchanger<T> postCallable(final Callable<T> callable) {
        try {
            // On its own looper, posting and then blocking would wait on a queue that cannot
            // advance, so the callable runs inline.
            if (Looper.myLooper() == getLooper()) {
                T result = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                syncExchanger.setValue(result);
                return (Exchanger<T>) syncExchanger;
            }
            // A fresh exchanger each call: a handler still waiting from a timed-out call cannot pair with the next one
            final ThreadBoundExchanger<T> exchanger = new ThreadBoundExchanger<T>();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    T result = null;
                    try {
                        result = callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (getTimeoutMillis() < 0) {
                            exchanger.exchangeUnchecked(result);
                        } else {
                            exchanger.exchangeUncheckedTimed(result, getTimeoutMillis(), TimeUnit.MILLISECONDS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return exchanger;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when something inside the try threw; the exception is printed first.
        throw new UnknownError("UnknownError exchange error ");
    }

    private long getTimeoutMillis() {
        return timeoutMillis;
    }

    public Looper getLooper() {
        return looper;
    }

    /**
     * Does not wait: runs inline on the looper thread, otherwise only queues the task.
     */
    public void runNowOrPost(Runnable task) {
        if (Looper.myLooper() == getLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public void post(final Runnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(final Runnable task, final long delayMillis) {
        // A delay of zero or less, as post passes, queues the task without delay.
        if (delayMillis <= 0) {
            handler.post(task);
        } else {
            handler.postDelayed(task, delayMillis);
        }
    }


    public void runAndWait(final Runnable task) {
        runAndWaitTimed(task, -1L);
    }

    /**
     * Off the looper, blocks until the task has run or the timeout passes (zero or less means no
     * limit). On timeout it returns quietly, and the task may still run later.
     */
    public void runAndWaitTimed(final Runnable task, final long timeout) {
        if (Looper.myLooper() == getLooper()) {
            task.run();
            return;
        }

        new PostWaitRunnable(task).postAndWait(handler, timeout);
    }

}
