package app.executor;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExecutorThreadTest {
    /** A call that times out leaves its result behind; the next call from the same thread gets its own. */
    @Test
    public void callAfterTimeoutGetsItsOwnResult() throws Exception {
        ExecutorThread executor = ExecutorThread.createNamedExecutor("worker");
        // The executor's own 500 ms limit outlasts the task's 300 ms sleep, so only the 100 ms
        // per-call timeout can end the first call.
        executor.timeoutMillis = 500;
        try {
            executor.executeAndGetTimed(() -> { Thread.sleep(300); return "first"; }, 100);
        } catch (TimeoutException expected) {
        }
        // The late "first" result arrives while this call waits, so getting "second" shows that a
        // result left behind is not handed to the next call.
        assertEquals("second", executor.executeAndGetTimed(() -> "second", 3000));
    }
}
