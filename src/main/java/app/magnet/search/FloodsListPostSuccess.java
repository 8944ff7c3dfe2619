/*
 * Runs on the main thread and hands the engine id, its name and the entries kept by filterAdult to
 * onTorrentParsed. An all-filtered result still arrives as an empty list rather than as code 1.
 */
package app.magnet.search;

import com.pridatra.download.entity.MagnetEntity;

import java.util.List;

/** Main-thread continuation — hands the parsed list to the listener. */
public class FloodsListPostSuccess implements Runnable {
    public final FloodsListParseTask parseTask;
    public final List<MagnetEntity> data;

    public FloodsListPostSuccess(FloodsListParseTask parseTask, List<MagnetEntity> data) {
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
