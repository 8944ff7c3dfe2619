/*
 * Handles the HTTP reply for one engine id. A reply starts a new thread that runs DetailParseTask
 * with this callback and the body. Each error increments retryCount and re-executes the stored
 * RequestCall with this same callback, until the limit is reached and code 0 is sent to the
 * listener.
 */
package app.magnet.search;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import app.download.listener.TorrentListener;

import okhttp3.Call;

/**
 * Response callback for the BTSO search. Retries on error and hands the raw
 * HTML off to {@link DetailParseTask} on a background thread.
 */
public final class BtsowCallback extends StringCallback {
    public final int engineId;
    /**
     * The request that onError sends again; keeping it here lets a retry reuse the same request
     * without rebuilding the URL.
     */
    public final RequestCall call;
    public final TorrentListener listener;
    /**
     * Incremented before it is compared with AppSettings.maxRetryCount, so the limit counts total
     * attempts: with a limit of 3, the first two errors retry and the third reports code 0.
     */
    public int retryCount = 0;

    public BtsowCallback(int engineId, RequestCall call, TorrentListener listener) {
        this.engineId = engineId;
        this.call = call;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, int id) {
        String tag = "id -> " + engineId + " onResponse";
        new Thread(new DetailParseTask(this, response)).start();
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
