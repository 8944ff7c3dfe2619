/*
 * Builds an interactive-ad request from session, Wi-Fi and caller values, sends it through the
 * shared request executor, and hands the first ad of a successful reply to the listener before
 * reporting it with ad position "10".
 */
package ad.interactive;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.AdInfo;

import app.cast.common.http.HttpCallback;
import app.cast.common.http.HttpRequest;
import app.cast.common.http.HttpRequestExecutor;
import app.cast.common.util.WifiUtil;
import app.loader.Logger;
import app.sdk.api.AdListener;
import sdk.auth.ReportConstants;
import sdk.auth.ReportManager;
import app.session.SessionManager;
import app.picture.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController {
    public Context context;

    public AdController(Context context) {
        this.context = context;
    }


    /**
     * Returns as soon as the request is queued; the result only reaches the listener through the
     * callback, so callers must not expect an ad on return.
     */
    public void requestInteractiveAd(String ads, String tvHid, String tvCreative, final AdListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("adpos", "10");
        map.put("bssid", WifiUtil.getBssid(this.context));
        map.put("tid", SessionManager.getInstance().tid);
        map.put("appid", SessionManager.getInstance().appId);
        map.put("tvhid", tvHid);
        map.put("tvCreative", tvCreative);
        // Reading the IMEI may throw, so it is caught on its own and the request is still sent
        // without an "imei" entry.
        try {
            map.put("imei", SessionManager.getInstance().getImei());
        } catch (Exception e) {
            Logger.error("AdController", e);
        }
        map.put("uid", SessionManager.getInstance().getUid());
        map.put("hid", SessionManager.getInstance().getHid());
        map.put("ads", ads);
        map.put("version", "3.0");
        String encodedParams = AppContext.encodeParams(map);
        HttpRequest request = new HttpRequest(ReportConstants.AD_REQUEST_URL, encodedParams);
        request.params.requestMethod = 1;
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onRequestResult(HttpRequest request) {
                HttpRequest.HttpResponse response = request.response;
                int status = response.status;
                // 2: request cancelled, 0: request succeeded
                if (status == 2) {
                    Logger.info("AdController", "getInteractiveAd cancel request");
                } else if (status == 0) {
                    String result = response.result;
                    Logger.debug("AdController", "getInteractiveAd onRequestResult result:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("status");
                        // This checks the "status" field inside the JSON body, separate from the
                        // transport status; any value but 200 ends handling with no callback.
                        if (code == 200) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                // Only the first entry of "data" is used; further ads in the array
                                // are ignored.
                                JSONObject adJson = array.optJSONObject(0);
                                AdInfo ad = new AdInfo(adJson);
                                // With a null listener the ad is parsed but neither delivered nor
                                // reported.
                                if (listener != null) {
                                    listener.onAdLoaded(ad);
                                    AdInfo subAd = ad.o();
                                    // When there is no nested ad, 0 is reported in its place.
                                    int subId = subAd != null ? subAd.n() : 0;
                                    ReportManager.getInstance().reportAd(ad.n(), subId, ad.m(), "10");
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or an AdInfo construction failure is only logged; the
                        // listener gets no error callback.
                        Logger.error("AdController", e);
                    }

                }
            }
        };
        HttpRequestExecutor.getInstance().enqueue(request, callback);
    }

}
