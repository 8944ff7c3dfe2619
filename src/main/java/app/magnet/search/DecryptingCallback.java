/*
 * Takes the reply for an engine read from the config, decrypts the whole body with CryptoUtils,
 * and starts a KeyedParseTask thread on the plain text. The four pattern strings ride in this
 * callback's fields, so the parse task reads them through its callback reference. Any exception
 * while decrypting or starting that thread reports code 3. Network errors re-execute the stored
 * call until retryCount reaches AppSettings.maxRetryCount, and then report code 0.
 */
package app.magnet.search;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import app.download.listener.TorrentListener;
import app.util.CryptoUtils;

import okhttp3.Call;

/**
 * Response callback for the configured engines. Decrypts the body and hands
 * it to the separate {@link KeyedParseTask} runnable; retries on error.
 */
public final class DecryptingCallback extends StringCallback {
    public final RequestCall call;
    public final int engineId;
    public final TorrentListener listener;
    /**
     * Regex whose group 1 gives each title; the hash, size and time patterns below each supply
     * group 1 for their own field.
     */
    public final String nameCode;
    public final String hashCode;
    public final String sizeCode;
    public final String timeCode;
    /**
     * Shared by every attempt of this one request; because it is incremented before the check, a
     * limit of 3 means three attempts in all.
     */
    public int retryCount = 0;

    public DecryptingCallback(RequestCall call, int engineId, TorrentListener listener,
                              String nameCode, String hashCode, String sizeCode, String timeCode) {
        this.call = call;
        this.engineId = engineId;
        this.listener = listener;
        this.nameCode = nameCode;
        this.hashCode = hashCode;
        this.sizeCode = sizeCode;
        this.timeCode = timeCode;
    }

    @Override
    public void onResponse(String response, int id) {
        String tag = "id -> " + engineId + " onResponse";
        try {
            String decrypted = CryptoUtils.decrypt(response, "key");
            new Thread(new KeyedParseTask(this, decrypted)).start();
        } catch (Exception e) {
            listener.onProgress(engineId, 3);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        retryCount++;
        if (retryCount < app.download.settings.AppSettings.maxRetryCount) {
            this.call.execute(this);
        } else {
            String tag = "id -> " + engineId + " onError";
            listener.onProgress(engineId, 0);
        }
    }
}
