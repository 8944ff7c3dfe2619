/*
 * Forwards device browsing, connection, playback and release calls to a CoreController that
 * bindWithParams obtains from ModuleLoader, all through one shared instance. Listeners and the
 * mute and mirror-audio flags set before binding are kept in fields and pushed into the core right
 * after it is bound, while setters called later go straight to the core. Until a core is bound,
 * and again after release clears it, the forwarding calls do nothing or return false.
 */
package app.sdk.api;

import android.app.ActivityManager;
import android.content.Context;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.loader.Logger;
import app.loader.ModuleLoader;
import app.sdk.source.core.browse.api.BrowseListener;

import java.util.List;

public class ZenlerenSourceSDK {

    public static ZenlerenSourceSDK instance;
    private static final String TAG = "ZenlerenSourceSDK";

    public BrowseListener browseListener;
    public PlayerListener playerListener;
    public ServiceManager serviceManager;
    public AdListener stateListener;
    public boolean muted = false;
    public boolean mirrorAudio = false;
    public ConfigEvent connectionListener;
    public CoreController core;
    public boolean forceInit = false; //是否强制初始化

    /**
     * Lazily creates the instance under a lock on the class, so concurrent first calls still share
     * one object.
     */
    public static ZenlerenSourceSDK getInstance() {
        synchronized (ZenlerenSourceSDK.class) {
            if (instance == null) {
                instance = new ZenlerenSourceSDK();
            }
            return instance;
        }
    }

    /**
     * Finds the entry whose pid matches this process and counts it as main only if its name equals
     * the package name, the default name of an app's main process; a null list or any exception
     * yields false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
            if (runningApps == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                if (proInfo.pid == android.os.Process.myPid()) {
                    if (proInfo.processName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ZenlerenSourceSDK", e);
        }
        return false;
    }

    public void bind(final Context context, String appID, String secretKey, final SdkCallback listener) {
        bindWithParams(context, null, null, appID, secretKey, null, listener);
    }

    /**
     * Binds a freshly loaded core first, then replays each non-null stored listener and the stored
     * flags, so registration done before binding is not lost. Exceptions are only logged, leaving
     * core as assigned up to the failure.
     */
    public void bindWithParams(final Context context, String certifyInfo, String userID, String appID, String secretKey, String channel, final SdkCallback listener) {
        try {
            Logger.info(TAG, "start bind sdk");
            // Returning here skips loading a core unless forceInit is set.
            if (!isMainProcess(context) && !forceInit) {
                Logger.info(TAG, "is process sdk");
                return;
            }
            core = ModuleLoader.loadModule();
            core.bind(context, certifyInfo, userID, appID, secretKey, channel, listener);
            if (browseListener != null) {
                core.setBrowseListener(browseListener);
            }
            if (serviceManager != null) {
                core.setServiceManager(serviceManager);
            }
            if (playerListener != null) {
                core.setPlayerListener(playerListener);
            }
            if (stateListener != null) {
                core.setStateListener(stateListener);
            }
            if (connectionListener != null) {
                core.setConnectionListener(connectionListener);
            }
            core.enableMute(muted);
            core.enableMirrorAudio(mirrorAudio);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    public void connect(LelinkServiceInfo service) {
        if (core != null) {
            core.connect(service);
        }
    }

    /**
     * Returns false without trying when no core is bound.
     */
    public boolean connectWithResult(LelinkServiceInfo service) {
        if (core != null) {
            return core.connectWithResult(service);
        }
        return false;
    }


    public void pause() {
        if (core != null) {
            core.pause();
        }
    }

    public void setVolume(int volume) {
        if (core != null) {
            core.setVolume(volume);
        }
    }

    /**
     * Before binding the listener is only stored for bindWithParams to replay; afterwards it goes
     * straight to the core and the field keeps its old value.
     */
    public ZenlerenSourceSDK setBrowseListener(BrowseListener listener) {
        if (core != null) {
            core.setBrowseListener(listener);
        } else {
            browseListener = listener;
        }
        return this;
    }

    public ZenlerenSourceSDK setServiceManager(ServiceManager manager) {
        if (core != null) {
            core.setServiceManager(manager);
        } else {
            serviceManager = manager;
        }
        return this;
    }

    public ZenlerenSourceSDK setPlayerListener(PlayerListener listener) {
        if (core != null) {
            core.setPlayerListener(listener);
        } else {
            playerListener = listener;
        }
        return this;
    }

    /**
     * Forwards only to a bound core; a value passed beforehand is not kept.
     */
    public void setMuted(int muted) {
        if (core != null) {
            core.setMuted(muted);
        }
    }

    public void startBrowse() {
        startBrowse(true, true);
    }

    /**
     * Without a core the request is logged and dropped, not queued.
     */
    public void startBrowse(boolean filterMirror, boolean filterCloudMirror) {
        if (core != null) {
            Logger.info(TAG, "startBrowse");
            core.startBrowse(filterMirror, filterCloudMirror);
        } else {
            Logger.warn(TAG, "startBrowse ignore");
        }
    }

    public void setPlayerInfo(LelinkPlayerInfo info) {
        if (core != null) {
            core.setPlayerInfo(info);
        }
    }

    public void stop() {
        if (core != null) {
            core.stop();
        }
    }

    public void resume() {
        if (core != null) {
            core.resume();
        }
    }

    /**
     * Clearing core makes the forwarding methods no-ops until the next bind; if core is already
     * null, the NullPointerException is caught and logged.
     */
    public void release() {
        try {
            core.release();
            core = null;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
