// Stand-in for DBFlow 4's AsyncQuery: runs a statement on the one background database thread, in order.
package com.raizlabs.android.dbflow.sql.queriable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncQuery {

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow async");
        thread.setDaemon(true);
        return thread;
    });

    private final Runnable query;

    public AsyncQuery(Runnable query) {
        this.query = query;
    }

    public void execute() {
        QUEUE.execute(query);
    }
}
