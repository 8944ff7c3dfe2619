/*
 * Runs on the main thread and reports progress code 1 for the configured engine id stored in the
 * callback.
 */
package app.magnet.search;

/** Main-thread continuation — reports an empty search result. */
public class KeyedPostEmpty implements Runnable {
    public final KeyedParseTask parseTask;

    public KeyedPostEmpty(KeyedParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.listener.onProgress(parseTask.callback.engineId, 1);
    }
}
