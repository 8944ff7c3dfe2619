/*
 * Runs on the main thread and reports progress code 1 for the engine id of the list parse task's
 * callback.
 */
package app.magnet.search;

/** Main-thread continuation — reports an empty search result. */
public class FloodsListPostEmpty implements Runnable {
    public final FloodsListParseTask parseTask;

    public FloodsListPostEmpty(FloodsListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.listener.onProgress(parseTask.callback.engineId, 1);
    }
}
