/*
 * Handles the reply for the plain list search. A reply starts a new thread that runs
 * FloodsListParseTask with this callback and the raw body. Each error increments retryCount and
 * re-executes the stored RequestCall with this same callback; once the limit is reached it reports
 * code 0.
 */
package app.magnet.search;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import app.download.listener.TorrentListener;

import okhttp3.Call;

/**
 * Response callback for the floods list search. Retries on error; the
 * actual parsing runs on a background thread via {@link FloodsListParseTask}.
 */
public final class FloodsCallback extends StringCallback {
    public final int engineId;
    /**
     * The request that a retry executes again, with the same URL.
     */
    public final RequestCall call;
    public final TorrentListener listener;
    /**
     * Counts attempts for this request; with a limit of 3, errors one and two retry and error
     * three reports code 0.
     */
    public int retryCount = 0;

    public FloodsCallback(int engineId, RequestCall call, TorrentListener listener) {
        this.engineId = engineId;
        this.call = call;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, int id) {
        String tag = "id -> " + engineId + " onResponse";
        new Thread(new FloodsListParseTask(this, response)).start();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        String tag = "id -> " + engineId + " onError";
        retryCount++;
        if (retryCount < app.download.settings.AppSettings.maxRetryCount) {
            this.call.execute(this);
        } else {
            listener.onProgress(engineId, 0);
        }
    }
}
