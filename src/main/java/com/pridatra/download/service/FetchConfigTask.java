/*
 * Runs on the worker thread started by DownloadBinder.fetchConfig. It sends a GET request with a
 * 10 second timeout that follows redirects, and on success copies the JSON token, uid and version
 * fields into CryptoConfig. The outcome goes back to the callback through SuccessRunnable or
 * FailureRunnable, posted to the main looper.
 */
package com.pridatra.download.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.download.settings.AppSettings;
import app.torrent.CryptoConfig;
import app.util.HttpHelper;

public class FetchConfigTask implements Runnable {

    /**
     * Read by SuccessRunnable and FailureRunnable. When it is null, run still updates CryptoConfig
     * but posts nothing.
     */
    public final DownloadService.DownloadCallback callback;

    public FetchConfigTask(DownloadService.DownloadBinder binder, DownloadService.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run(){
        // 请求服务端加密配置
        HttpHelper.HttpRequest httpRequest = new HttpHelper.HttpRequest();
        httpRequest.resetToGet();
        httpRequest.setUrl(AppSettings.remote("https://api.download.example/flashConfig.php"));
        httpRequest.setTimeout(10000);
        httpRequest.setFollowRedirects(true);

        HttpHelper.HttpResponse resp = httpRequest
                .execute();

        HttpHelper.HttpResponse.ResponseBody body = resp.getBody();

        // Only HTTP 200 with code 1 updates CryptoConfig and reports success. A 200 with any other
        // code (the server refusing) and a non-200 report failure.
        if(resp.statusCode == 200){
            // A body that is not a JSON object counts as a code other than 1.
            JSONObject json = null;
            try {
                json = (JSONObject) JSON.parse(body.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fastjson's getIntValue gives 0 for a missing code, so a response without a code
            // field fails like a refusal.
            int code = json != null ? json.getIntValue("code") : 0;
            if (code == 1) {
                // All three CryptoConfig values are set before anything is posted, so onSuccess
                // already sees the new config.
                CryptoConfig.setKeyPart(json.getString("token"));
                CryptoConfig.setSalt(json.getString("uid"));
                CryptoConfig.setKeyIndex(json.getIntValue("version"));

                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this));
                }
            } else if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new FailureRunnable(this));
            }
        }else{
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new FailureRunnable(this));
            }
        }
    }
}
