/*
 * Process-wide singleton holding session and identity settings, built from the application
 * context. It caches hid, uid, mac and session id and derives a device id on each request. hid and
 * uid are resolved while empty from a repeat-info record read from a file, then from preferences,
 * falling back to locally generated values when the record has none. Other fields are plain shared
 * state that callers read and set.
 */
package app.session;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import base.utils.CacheManager;
import base.utils.CommonUtils;
import base.utils.DeviceIdUtil;
import base.utils.FileUtil;
import app.sdk.api.Callback;
import app.sdk.api.ConfigEvent;
import app.model.ErrorInfo;
import app.model.RepeatInfo;
import app.loader.Logger;
import app.loader.PolicyUtil;
import app.picture.AppContext;
import sdk.auth.AuthManager;
import sdk.auth.Tracker;

import java.util.UUID;

/**
 * 一些配置参数的综合管理类
 */
public class SessionManager {
    public static SessionManager instance;
    public final Context context;

    /**
     * Builds the instance on demand from AppContext's application and returns null if none is
     * available yet. This method and initialize both lock the class object, so only one instance
     * is ever created.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            Application application = AppContext.getApplication();
            if (application != null) {
                initialize(application);
            }
        }
        return instance;
    }

    /**
     * Once an instance exists, later calls are ignored, including ones passing a different
     * context.
     */
    public static void initialize(Context context) {
        synchronized (SessionManager.class) {
            if (instance == null) {
                instance = new SessionManager(context);
            }
        }
    }


    public SessionManager(Context context) {
        this.context = context;
        cacheManager = CacheManager.create(context, 2);
    }

    public int retryCount = 0;

    public String hid;
    public String deviceId = "";
    public String clientKey;
    public CacheManager cacheManager;
    public String clientId;
    public String token;
    public String userId;
    public String channelId = "";
    public String channel;
    public String appKey;
    public Tracker tracker;
    public RepeatInfo repeatInfo;
    public String extra = "";
    public int timeout = 60;
    public boolean initialized = false;
    public boolean enabled = true;
    public boolean debugMode = false;
    public Callback listener;
    public String uid;
    public String mac;
    public String sessionId;

    /**
     * Created on first request and reused afterwards.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public boolean isDebugMode() {
        return debugMode;
    }


    /**
     * Recomputed only while empty; once set, hid is cached for the life of the instance.
     */
    public String getHid() {
        if (TextUtils.isEmpty(hid)) {
            updateHid();
        }
        return hid;
    }

    /**
     * Order: a non-empty OAID prefixed "oaid_"; then, when policy allows random ids, a UUID
     * created once and stored under "create_id" so later calls return the same value; otherwise
     * CommonUtils.getDeviceId. The deviceId field is not updated.
     */
    public String getDeviceId() {
        String id;
        if (!TextUtils.isEmpty(CommonUtils.getOaid(context))) {
            id = "oaid_" + CommonUtils.getOaid(context);
        } else if (PolicyUtil.useRandomId()) {
            id = PreferenceStore.getInstance().getString("create_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceStore.getInstance().putString("create_id", id);
            }
        } else {
            id = CommonUtils.getDeviceId(context);
        }
        return id;
    }

    public Callback getListener() {
        return listener;
    }

    /**
     * Reads the stored value on each call; only when it is empty is the MAC queried, and it is
     * saved unless it equals the literal below, so such a value is queried again next time.
     */
    public String getMac() {
        mac = PreferenceStore.getInstance().getString("mac_");
        if (TextUtils.isEmpty(this.mac)) {
            this.mac = DeviceIdUtil.getMac(context);
            if (!TextUtils.equals("0000000000000000", this.mac)) {
                PreferenceStore.getInstance().putValue("mac_", this.mac);
            }
        }
        return this.mac;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            updateUid();
        }
        return uid;
    }

    public void setDebugMode(boolean mode) {
        this.debugMode = mode;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void updateHid() {
        // Repeat info is loaded once and reused by later hid and uid updates, so later changes to
        // the file are not seen.
        if (repeatInfo == null) {
            repeatInfo = loadRepeatInfo();
        }
        //优先使用服务器下发的hid
        if (!TextUtils.isEmpty(repeatInfo.getHid())) {
            hid = repeatInfo.getHid();
            Logger.info("Session", "updateHID use server hid" + hid);
        } else {
            hid = DeviceIdUtil.createHid(context);
            Logger.info("Session", "updateHID create new hid  " + hid);
        }
    }

    public void updateUid() {
        if (repeatInfo == null) {
            repeatInfo = loadRepeatInfo();
        }
        //优先使用服务器下发的uid
        if (!TextUtils.isEmpty(repeatInfo.getUid())) {
            uid = repeatInfo.getUid();
            Logger.info("Session", "updateUID use server uid " + uid);
        } else {
            // Falls back to the locally derived uid, converted to text.
            uid = String.valueOf(DeviceIdUtil.getLocalUid(context));
            Logger.info("Session", "updateUID use local uid " + uid);
        }
    }

    /**
     * A failed file read leaves info null and then falls back to the "repeat_info" preference;
     * RepeatInfo.parse receives whatever was found, possibly empty.
     */
    public final RepeatInfo loadRepeatInfo() {
        String path = AuthManager.lecastDir;
        Logger.info("Session", "readRepeatInfoFromLocal path =" + path);
        String info = null;
        try {
            info = FileUtil.readFile(path);
        } catch (Exception ignored) {
        }
        try {
            Logger.info("Session", "form file info = " + info);
            if (TextUtils.isEmpty(info)) {//文件为空 再从sp中获取一次
                info = PreferenceStore.getInstance().getString("repeat_info");
                Logger.info("Session", "form sp info = " + info);
            }
        } catch (Exception ignored) {
            info = PreferenceStore.getInstance().getString("repeat_info");
        }
        return RepeatInfo.parse(info);
    }


    public void onError(ErrorInfo info) {
    }

    public void onStatus(ConfigEvent configEvent) {
    }
}
