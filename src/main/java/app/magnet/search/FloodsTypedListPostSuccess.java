/*
 * Runs on the main thread and hands the engine id, its name and the entries kept by filterAdult to
 * onTorrentParsed. If filtering removes every entry, the listener still receives an empty list
 * instead of code 1.
 */
package app.magnet.search;

import com.pridatra.download.entity.MagnetEntity;

import java.util.List;

/** Main-thread continuation — hands the parsed list to the listener. */
public class FloodsTypedListPostSuccess implements Runnable {
    public final FloodsTypedListParseTask parseTask;
    public final List<MagnetEntity> data;

    public FloodsTypedListPostSuccess(FloodsTypedListParseTask parseTask, List<MagnetEntity> data) {
        this.parseTask = parseTask;
        this.data = data;
    }

    @Override
    public void run() {
        parseTask.callback.listener.onTorrentParsed(
                parseTask.callback.engineId,
                MagnetSearcher.engineNameOf(parseTask.callback.engineId),
                MagnetSearcher.filterAdult(data));
    }
}
