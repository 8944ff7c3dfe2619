/*
 * Runs on the main thread and reports progress code 1 for the engine id held by the parse task's
 * callback.
 */
package app.magnet.search;

/** Main-thread continuation — reports an empty search result. */
public class DetailPostEmpty implements Runnable {
    public final DetailParseTask parseTask;

    public DetailPostEmpty(DetailParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.listener.onProgress(parseTask.callback.engineId, 1);
    }
}
