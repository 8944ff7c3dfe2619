/*
 * Holds the SDK's authorization state in a process-wide singleton and turns cached preference data
 * into runtime settings. initWithContext reads the stored verify JSON and hands it to
 * applyVerifyData, which copies token, channel id, version and timeout into SessionManager, then
 * runs applySwitchConfig and applyServerList in that order. applyServerList writes each named
 * endpoint into static fields of BasePlayerControl, rebuilds the auth URL list, and ends by
 * calling requestImServer, which asks the imdns endpoint for an IM server and caches the reply.
 * isAuthValid folds stored flags, the policy check and authStatusCode into one yes/no answer.
 */
package sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import app.loader.Logger;
import app.loader.PolicyUtil;
import app.picture.AppContext;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.loader.listener.AuthListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthManager {
    /**
     * Created lazily by getInstance; being public, it can also be read directly.
     */
    public static AuthManager instance;
    public Context context;
    public String sdkVersion = "4.0";
    /**
     * Resolved once at class load through SessionManager's cache manager, so SessionManager must
     * be usable before this class is first touched.
     */
    public final static String baseDir = SessionManager.getInstance().cacheManager.getPath("sdcard_hpplay");
    public final static String lecastDir = baseDir + File.separator + "lecast";
    /**
     * Starts at -100; isAuthValid refuses when this is 402.
     */
    public int authStatusCode = -100;
    public boolean initialized = false;
    public List<AuthListener> listeners;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Null listeners are ignored, the list is created on the first add, and the same listener
     * added twice is kept twice.
     */
    public void addListener(AuthListener listener) {
        if (null == listener) return;
        if (null == listeners) listeners = new ArrayList<AuthListener>();
        listeners.add(listener);
    }

    public int authFailCount;
    public LinkedList<String> authUrls;

    public int maxRetries = 10;
    /**
     * Shared by every requestImServer call and its callbacks; set back to 0 on success or once it
     * reaches 3.
     */
    public int retryCount;
    public boolean preVerifyDone = false;

    /**
     * Parses the cached sdk_server_list JSON; if that fails, including when nothing is stored, it
     * logs and returns before any URL is set or requestImServer runs.
     */
    public final void applyServerList() {
        String serverList = PreferenceStore.getInstance().getString("sdk_server_list");
        ServerList entity;
        try {
            JSONObject json = new JSONObject(serverList);
            entity = new ServerList(json);
        } catch (Exception e) {
            Logger.exception("AuthSDK", e);
            return;
        }
        // The list's ver number becomes the device id as a string, e.g. ver 7 gives "7".
        SessionManager.getInstance().deviceId = entity.version + "";
        for (ServerList.UrlEntry urlEntry : entity.urlEntries) {
            final String name = urlEntry.name;
            final String url = urlEntry.url;
            // Entries with an empty url are skipped entirely.
            if (!TextUtils.isEmpty(url)) {
                if ("sdkauth".equalsIgnoreCase(name)) {
                    PreferenceStore.getInstance().putString("key_sdk_auth_url", url);
                    // The sdkauth entry is persisted and split into the auth URL list; it then
                    // still reaches the name checks below, where it matches none.
                    applyAuthUrls(url);
                }
                String httpurl = (url.startsWith("http")) ? url : "http://" + url;
                if ("report".equalsIgnoreCase(name)) {
                    BasePlayerControl.reportUrl = httpurl;
                } else if ("gslb".equalsIgnoreCase(name)) {
                    BasePlayerControl.gslbUrl = httpurl;
                } else if ("imdns".equalsIgnoreCase(name)) {
                    BasePlayerControl.imdnsUrl = httpurl;
                } else if ("adengine".equalsIgnoreCase(name)) {
                    BasePlayerControl.adEngineUrl = httpurl;
                } else if ("devicemgr".equalsIgnoreCase(name)) {
                    BasePlayerControl.deviceMgrUrl = httpurl;
                } else if ("pin".equalsIgnoreCase(name)) {
                    BasePlayerControl.pinUrl = httpurl;
                } else if ("shorturl".equalsIgnoreCase(name)) {
                    BasePlayerControl.shortUrl = httpurl;
                } else if ("logreport".equalsIgnoreCase(name)) {
                    BasePlayerControl.logReportUrl = httpurl;
                } else if ("reportsearch".equals(name)) {
                    BasePlayerControl.reportSearchUrl = httpurl;
                }
            }
        }
        // Runs after every entry is stored so applyUrls sees the full set; requestImServer then
        // uses the imdns URL just written.
        BasePlayerControl.applyUrls();
        requestImServer();
    }

    /**
     * Only a parsed switch entry whose switchLevel is exactly 1 sets SessionManager.initialized;
     * empty data, bad JSON or any other level leaves the flag as it was.
     */
    public final void applySwitchConfig() {
        String switchls = PreferenceStore.getInstance().getString("sdk_switch");
        if (TextUtils.isEmpty(switchls)) {
            Logger.debug("AuthSDK", "analysis s ignore, empty data");
            return;
        }
        SwitchInfo sb;
        try {
            JSONObject sa = new JSONObject(switchls);
            sb = new SwitchInfo(sa);
        } catch (Exception e) {
            Logger.exception("AuthSDK", e);
            return;
        }
        if (sb.switchEntity == null || sb.switchEntity.switchLevel != 1) {
            return;
        }
        SessionManager.getInstance().initialized = true;
    }

    /**
     * Null data or a missing playInfo leaves all state untouched. The token must reach
     * SessionManager.extra before applyServerList runs, because requestImServer returns early
     * without it.
     */
    public final void applyVerifyData(VerifyData verifyData) {
        Logger.debug("AuthSDK", "analysisVerifyData");
        if (verifyData == null || verifyData.playInfo == null) {
            return;
        }
        SessionManager.getInstance().extra = verifyData.playInfo.token;
        SessionManager.getInstance().channelId = String.valueOf(verifyData.playInfo.channelId);
        sdkVersion = verifyData.playInfo.sdkVersion;
        SessionManager.getInstance().timeout = verifyData.playInfo.timeout;
        applySwitchConfig();
        applyServerList();
    }

    /**
     * True when an earlier verify succeeded or the policy allows it; otherwise it needs a status
     * other than 402, a stored auth time below 100 and auth not disabled. Example: flags false,
     * status 200, time 50, not disabled gives true; the same with time 150 gives false.
     */
    public boolean isAuthValid() {
        boolean preVerify = false;
        preVerify = PreferenceStore.getInstance().getBoolean("sdk_verify_successful", preVerify);
        boolean isAuthDisable = false;
        isAuthDisable = PreferenceStore.getInstance().getBoolean("key_sdk_auth_disable", isAuthDisable);
        Logger.debug("AuthSDK", "AuthStatusCode:" + authStatusCode);
        int time = PreferenceStore.getInstance().getInt("key_sdk_auth_time", 0);
        return preVerify || PolicyUtil.isAllowed()
                || (
                authStatusCode != 402 && !getInstance().isAuthExpired(time) && !isAuthDisable
                        && (authStatusCode != -100 || !getInstance().isAuthExpired(time))
        );
    }

    /**
     * Resets the fail count and preVerifyDone first; with no stored sdk_verify it stops there, and
     * a parse error is logged, not rethrown.
     */
    public void initWithContext(Context context) {
        this.context = context;
        PreferenceStore.getInstance();
        authFailCount = 0;
        preVerifyDone = false;
        String sdkverify = PreferenceStore.getInstance().getString("sdk_verify", null);
        if (TextUtils.isEmpty(sdkverify)) {
            Logger.warn("AuthSDK", "AuthSDK preVerifyData is empty");
            return;
        }
        try {
            JSONObject verifyObject = new JSONObject(sdkverify);
            applyVerifyData(new VerifyData(verifyObject));
        } catch (Exception e) {
            Logger.error("AuthSDK", "AuthSDK preVerifyData parser error", e);
        }
    }

    public final void applyAuthUrls(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (authUrls == null) {
            authUrls = new LinkedList<>();
        } else {
            authUrls.clear();
        }
        StringBuilder sb = new StringBuilder();
        String[] split = param.split(",");
        for (String url : split) {
            url = url.startsWith("http") ? url : "http://" + url;
            sb.append(url).append("/Author/PhoneAuthor/?");
            authUrls.add(sb.toString());
            // Clearing the builder keeps each entry to a single URL.
            sb.delete(0, sb.length());
        }
    }

    /**
     * Any time of 100 or more counts as expired: 99 is not, 100 is.
     */
    public boolean isAuthExpired(int time) {
        if (time < 100) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing when the policy blocks it or no token is stored; otherwise it sends uid, appid
     * and token as a query body to the imdns endpoint.
     */
    public void requestImServer() {
        if (PolicyUtil.isBlocked()) return;
        if (TextUtils.isEmpty(SessionManager.getInstance().extra)) return;
        String imdnsUrl = BasePlayerControl.imdnsUrl + "/Author/GetImServer";
        Map<String, String> param = new HashMap<>();
        param.put("uid", SessionManager.getInstance().getUid());
        param.put("appid", SessionManager.getInstance().appKey);
        param.put("token", SessionManager.getInstance().extra);
        String entity = AppContext.buildQuery(param);
        Logger.debug("AuthSDK", "imdns url-->" + imdnsUrl);
        HttpRequest httpRequest = new HttpRequest(imdnsUrl, entity);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onResult(HttpRequest request) {
                Logger.debug("AuthSDK", "updateIMRoot result-->" + request.response.body);
                // Success needs transport code 0, a non-empty JSON body with status 200 and a data
                // object; every other outcome, a parse exception included, drops through to the
                // retry step.
                if (request.response.code == 0) {
                    String body = request.response.body;
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            int status = json.optInt("status");
                            if (status == 200) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    // Clearing the counter on success gives a later failure the
                                    // full number of retries again.
                                    retryCount = 0;
                                    BasePlayerControl.imServer = data.optString("server");
                                    // Stored as the current time in milliseconds, an at sign, then
                                    // the server, so both parts can be recovered by splitting at
                                    // the at sign.
                                    PreferenceStore.getInstance().putString("ImServer", System.currentTimeMillis() + "@" + BasePlayerControl.imServer);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            Logger.exception("AuthSDK", e);
                        }

                    }
                }
                // retry up to three times, then reset the counter
                if (retryCount < 3) {
                    requestImServer();
                    retryCount++;
                } else {
                    retryCount = 0;
                }
            }
        };
        HttpClient.getInstance().execute(httpRequest, callback);
    }

}
