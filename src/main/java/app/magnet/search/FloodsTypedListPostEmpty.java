/*
 * Runs on the main thread and reports progress code 1 for the engine id of the typed-list task's
 * callback.
 */
package app.magnet.search;

/** Main-thread continuation — reports an empty search result. */
public class FloodsTypedListPostEmpty implements Runnable {
    public final FloodsTypedListParseTask parseTask;

    public FloodsTypedListPostEmpty(FloodsTypedListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.callback.listener.onProgress(parseTask.callback.engineId, 1);
    }
}
