/*
 * Implements the service API as a front over session, auth, pin-code, NFC and browse helpers.
 * setOption routes integer option codes and their varargs values to small setters that check the
 * value types and report 1 or 0. initWithSetting validates the setting, fills SessionManager, then
 * starts reporting and auth. authSuccess and authErrorCode, together with PolicyUtil modes, decide
 * whether browse and pin-code requests go ahead, and browse calls reach BrowserManager only while
 * it is present. InteractTask instances run service lists, one per task field at a time, and a
 * static receiver turns mirror status broadcasts into play or stop notifications.
 */
package zenleren.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.loader.Logger;
import app.loader.PolicyUtil;
import app.nfc.NfcHelper;
import app.nfc.UrlParser;
import app.picture.AppContext;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.sdk.api.Callback;
import common.util.CacheManager;
import common.util.CommonUtils;
import zenleren.api.AuthListener;
import zenleren.api.BrowseListener;
import zenleren.api.InteractListener;
import zenleren.api.ZenlerenServiceApi;
import zenleren.api.ZenlerenSetting;
import zenleren.api.ServiceCallback;
import zenleren.api.ServiceInfoListener;
import zenleren.common.OptionNames;
import zenleren.common.ServiceInfoFactory;
import zenleren.task.InteractTask;
import zenleren.pincode.PinCodeManager;
import zenleren.pincode.PinCodeServiceInfo;
import sdk.auth.AuthManager;
import sdk.auth.ReportConstants;
import sdk.auth.ReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZenlerenServiceManagerImpl implements ZenlerenServiceApi {

    /**
     * Used to build the pin-code manager, initialise preferences, session, reporting and auth,
     * read the package name and unregister the receiver.
     */
    public Context context;

    public InteractTask interactTask;

    /**
     * Kept apart from interactTask, so the single-run check in startServiceTask looks only at
     * device tasks and ignores a running interact task.
     */
    public InteractTask deviceTask;

    public int buildOption;

    /**
     * Read by browse and addPinCodeServiceInfo to decide whether to proceed or to retry auth.
     */
    public boolean authSuccess = false;

    public AuthListener authListener;

    public BrowserManager browserManager;

    public PinCodeManager pinCodeManager;

    /**
     * Unregistered by option 65543.
     */
    public ZenlerenBroadcastReceiver intentReceiver;

    /**
     * Holds the last result of addServiceFromIntent, including null when the factory produced
     * nothing.
     */
    public LelinkServiceInfo serviceInfo;

    @Override
    public Object setOption(int option, Object... obj) {
        Logger.debug("ZenlerenServiceManagerImpl", "setOption option: " + OptionNames.nameOf(option));
        // Every option needs at least one value: null or empty varargs return 0 before the switch,
        // so even teardown option 65543 does nothing when called without values.
        if (obj == null || obj.length == 0) {
            Logger.info("ZenlerenServiceManagerImpl", "setOption invalid values");
            return 0;
        }
        switch (option) {
            case 1048657:
                initAuth(SessionManager.getInstance().appKey,
                        SessionManager.getInstance().appSecret,
                        SessionManager.getInstance().clientId, false);
                throw null;

            case 1048611:
                return setPinListener(obj);
            case 1048612:
                return addPinCodeService(obj);
            // Teardown releases and drops the browser manager, so later browse calls only log and
            // the listener and stop calls do nothing; it also stops the interact task and
            // unregisters the mirror receiver.
            case 65543:
                if (browserManager != null) {
                    browserManager.release();
                    browserManager = null;
                }
                if (interactTask != null) {
                    interactTask.stop();
                }
                if (intentReceiver != null) {
                    context.unregisterReceiver(intentReceiver);
                }
                break;

            case 1048615:
                return setSdkConfig(obj);

            case 1048594:
                return setStaffInfo(obj);

            case 1048593:
                return setServerUrl(obj);

            case 65539:
                return setInteractListener(obj);

            case 65540:
                return setAuthListener(obj);

            case 65541:
                return setFilterTv501Ver(obj);
            default:
                break;
        }
        // Teardown and unknown option codes return null rather than a 0 or 1 status.
        return null;
    }

    public final int setServerUrl(Object[] obj) {
        String serverUrl = null;

        Logger.debug("ZenlerenServiceManagerImpl", "setConferenceServerUrl: " + obj[0]);

        if (obj.length < 1) {
            Logger.debug("ZenlerenServiceManagerImpl", "setConferenceServerUrl need more parameter");
            return 0;
        } else {
            Object value0 = obj[0];
            // Non-string values leave serverUrl null and fall through to the invalid branch.
            if (value0 instanceof String)
                serverUrl = value0.toString();
            if (serverUrl != null && serverUrl.startsWith("http")) {
                if (serverUrl.endsWith("/"))
                    ReportConstants.conferenceServerUrl = serverUrl.substring(0, serverUrl.lastIndexOf("/"));
                else
                    ReportConstants.conferenceServerUrl = serverUrl;

                ReportConstants.applyServerUrl();
                return 1;
            }
        }
        Logger.info("ZenlerenServiceManagerImpl", "setConferenceServerUrl values is Invalid");
        return 0;
    }

    public final int setStaffInfo(Object[] obj) {
        // Both values are required; a single value is rejected before anything is read.
        if (obj.length < 2) {
            Logger.debug("ZenlerenServiceManagerImpl", "setStaffInfo need more parameter");
            return 0;
        }
        Object value0 = obj[0];
        Object value1 = obj[1];
        Logger.debug("ZenlerenServiceManagerImpl", "setStaffInfo value0:" + value0 + " value1:" + value1);
        // Token and channel are stored only when both values are strings. The method returns 0
        // even after storing them, so callers cannot tell success from the result.
        if (value0 instanceof String && value1 instanceof String) {
            SessionManager.getInstance().token = (String) value0;
            SessionManager.getInstance().channel = (String) value1;
        }
        return 0;
    }

    public final boolean isNormalMode() {
        // True only when none of the eleven PolicyUtil mode checks match; browse uses this to
        // decide whether the debug marker file is consulted.
        if (PolicyUtil.isTvMode() || PolicyUtil.isModeI() || PolicyUtil.isBoxMode() ||
                PolicyUtil.isPhoneMode() || PolicyUtil.isModeC() || PolicyUtil.isModeG() ||
                PolicyUtil.isModeM() || PolicyUtil.isModeJ() || PolicyUtil.isModeN() ||
                PolicyUtil.isModeF() || PolicyUtil.isModeK()) {
            return false;
        }
        return true;
    }

    public final int setFilterTv501Ver(Object[] obj) {
        Logger.debug("ZenlerenServiceManagerImpl", "setFilterTv501Ver: " + obj[0]);
        Object value0 = obj[0];
        // A null value is accepted with 1 but leaves SessionManager.enabled unchanged.
        if (value0 == null) {
            return 1;
        } else {
            if (value0 instanceof Boolean) {
                SessionManager.getInstance().enabled = (Boolean) value0;
                return 1;
            }
        }

        Logger.info("ZenlerenServiceManagerImpl", "setFilterTv501Ver values is Invalid");
        return 0;
    }


    public final int setPinListener(Object[] obj) {
        Logger.debug("ZenlerenServiceManagerImpl", "LEBO_OPTION_23 value: " + obj[0]);
        Object value0 = obj[0];
        PinCodeManager pinCodeManager = getPinCodeManager();
        // Unlike setAuthListener, a null value here clears the pin-code listener rather than
        // keeping the old one.
        if (value0 == null) {
            pinCodeManager.setListener(null);
            return 1;
        } else {
            if (value0 instanceof ServiceInfoListener) {
                pinCodeManager.setListener((ServiceInfoListener) value0);
                return 1;
            }
        }
        return 0;
    }

    public final int addPinCodeService(Object[] obj) {
        Logger.debug("ZenlerenServiceManagerImpl", "LEBO_OPTION_24 value: " + obj[0]);
        Object value0 = obj[0];
        int hasTime = 0;
        Object value1 = null;
        Object value2 = null;
        // The time values are read only when at least three values are given. For ("1234", 10) the
        // 10 is ignored and the plain constructor is used; ("1234", 10, 60) builds the info with
        // hasTime 10 and expire 60.
        if (obj.length >= 3) {
            value1 = obj[1];
            value2 = obj[2];
        }
        if (value0 == null) {
            return 0;
        } else {
            if (value0 instanceof String) {
                PinCodeManager pinCodeManager = getPinCodeManager();
                PinCodeServiceInfo pinCodeServiceInfo;
                // Both extra values must be Integer; if either is another type, the pin alone is
                // used.
                if (value1 instanceof Integer && value2 instanceof Integer) {
                    hasTime = (int) value1;
                    int expire = (int) value2;
                    pinCodeServiceInfo = new PinCodeServiceInfo((String) value0, hasTime, expire);
                } else {
                    pinCodeServiceInfo = new PinCodeServiceInfo((String) value0);
                }
                // Pins added through setOption are always marked to start automatically, unlike
                // those added through addPinCodeServiceInfo.
                pinCodeServiceInfo.autoStart = true;
                pinCodeManager.addServiceInfo(pinCodeServiceInfo);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Created on first use and then reused, so the listener, callback and service infos set by the
     * option setters and by addPinCodeServiceInfo all land on one manager.
     */
    public final PinCodeManager getPinCodeManager() {
        if (pinCodeManager == null) {
            pinCodeManager = new PinCodeManager(context);
        }
        return pinCodeManager;
    }

    public final Object setSdkConfig(Object[] obj) {
        Logger.debug("ZenlerenServiceManagerImpl", "LEBO_OPTION_27 value: " + obj[0]);
        Object value0 = obj[0];
        // Unlike the listener setters, null is rejected here with 0.
        if (value0 == null) {
            return 0;
        } else {
            if (value0 instanceof Callback) {
                SessionManager.getInstance().setListener((Callback) value0);
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void initWithSetting(ZenlerenSetting setting) {
        // Phone mode stores an encrypted raw key, then re-saves the context's stored key in
        // encrypted form when one exists; TV and box modes store a fixed MAC string instead.
        if (PolicyUtil.isPhoneMode()) {
            Logger.debug("ZenlerenSetting", "saveKey strEncrpyt");
            CommonUtils.saveKey(AppContext.encrypt(AppContext.getRawKey()));
            if (!TextUtils.isEmpty(CommonUtils.loadKey(context))) {
                CommonUtils.saveEncryptedKey(AppContext.encrypt(CommonUtils.loadKey(context)));
            }
        } else if (PolicyUtil.isTvMode() || PolicyUtil.isBoxMode()) {
            SessionManager.getInstance().mac = "00:00:00:00:00:00";
        }
        // Validation runs before setupSdkInfo, so a bad setting throws before any session,
        // preference or auth state is written.
        checkSetting(setting);
        setupSdkInfo(setting);
        throw null;
    }

    public final void checkSetting(ZenlerenSetting setting) {
        // Only the setting itself, the app key and the app secret are checked; client id and
        // client key may be empty.
        if (setting == null)
            throw new IllegalArgumentException("ZenlerenSetting can't be null");
        if (TextUtils.isEmpty(setting.getAppKey()))
            throw new IllegalArgumentException("Appkey can't be empty");
        if (TextUtils.isEmpty(setting.getAppSecret()))
            throw new IllegalArgumentException("AppSecret can't be empty");
    }


    public final int setAuthListener(Object[] obj) {
        Logger.debug("ZenlerenServiceManagerImpl", "setAuthListener: " + obj[0]);
        Object value0 = obj[0];
        // Null returns 1 but keeps any previously stored listener.
        if (value0 == null) {
            return 1;
        } else {
            if (value0 instanceof AuthListener) {
                // startAuth registers the listener stored at that moment, so one set after auth
                // has started is not added to AuthManager by that call.
                authListener = (AuthListener) value0;
                return 1;
            }
        }
        Logger.info("ZenlerenServiceManagerImpl", "setAuthListener values is Invalid");
        return 0;
    }

    public final int setInteractListener(Object[] obj) {
        try {
            // Expects a listener in obj[0] and a list in obj[1]. A wrong type throws
            // ClassCastException, and a single value throws ArrayIndexOutOfBoundsException; both
            // are caught, logged and reported as 0.
            InteractListener interactListener = (InteractListener) obj[0];
            List infoList = (List) obj[1];
            if (interactListener != null && infoList != null) {
                // At most one interact task runs: while the current one is unfinished, a new
                // request is refused with 0 and the running task keeps its old listener.
                if (interactTask == null || interactTask.isFinished()) {
                    interactTask = new InteractTask(interactListener, infoList);
                    interactTask.start();
                    return 1;
                }
            }
        } catch (Exception e) {
            Logger.exception("ZenlerenServiceManagerImpl", e);
        }
        Logger.info("ZenlerenServiceManagerImpl", "setInteractListener values is Invalid");
        return 0;
    }

    public void initAuth(String appKey, String secretKey, String bundleId, boolean refresh) {
        authCallback.onAuthResult(refresh);
        throw null;
    }

    public final void setupSdkInfo(ZenlerenSetting setting) {
        Logger.debug("ZenlerenServiceManagerImpl", "SourceSDK appkey:" + setting.getAppKey() + " version:3.30.20"
                + " commitId:065e6ba" + " buildOption:" + buildOption);

        Logger.debug("ZenlerenServiceManagerImpl", "DeviceInfo:" + " model:" + Build.MODEL + " androidVersion:"
                + Build.VERSION.RELEASE);

        // Preferences and the session are initialised with the context before the SessionManager
        // instance receives the keys from the setting.
        PreferenceStore.init(context);
        SessionManager.initialize(context);
        SessionManager.getInstance().appKey = setting.getAppKey();
        SessionManager.getInstance().appSecret = setting.getAppSecret();
        SessionManager.getInstance().clientId = setting.getClientId();
        // An empty client key leaves any earlier session value in place instead of clearing it.
        if (TextUtils.isEmpty(setting.getClientKey())) {
            Logger.debug("ZenlerenServiceManagerImpl", "tUid is empty");
        } else {
            SessionManager.getInstance().clientKey = setting.getClientKey();
        }
        ReportManager.start(context);
        // Auth starts with refresh true, after reporting has started.
        startAuth(setting.getAppKey(), setting.getAppSecret(), setting.getClientId(), true);
        throw null;
    }


    @Override
    public void addPinCodeServiceInfo(String pinCode, ServiceCallback listener) {
        // When auth has not passed, the listener gets result code 3 with no info and nothing is
        // added.
        if (PolicyUtil.isAuthPassed(authSuccess)) {
            PinCodeManager pinCodeManager = getPinCodeManager();
            // Replaces any callback set earlier on the shared pin-code manager.
            pinCodeManager.setCallback(listener);
            PinCodeServiceInfo pinCodeServiceInfo = new PinCodeServiceInfo(pinCode);
            pinCodeManager.addServiceInfo(pinCodeServiceInfo);
        } else {
            if (listener != null) {
                listener.onResult(3, null);
            }
            Logger.debug("ZenlerenServiceManagerImpl", "addPinCodeServiceInfo auth failed");
        }
    }

    @Override
    public boolean isIntentAllowed(Intent intent, String packageName) {
        // The result is whatever NfcHelper.writeTag returns for this intent and package name.
        return NfcHelper.getInstance().writeTag(intent, packageName);
    }

    public final void startServiceTask(List<LelinkServiceInfo> infos, final ServiceCallback listener) {
        try {
            // Whatever event the task raises, the listener receives code 1 with the first info in
            // the list.
            InteractListener interactListener = new InteractListener() {
                @Override
                public void onEvent(int event, Object obj) {
                    if (listener != null) {
                        listener.onResult(1, infos.get(0));
                    }
                }
            };
            // An empty or null list, or a device task that has not finished, starts nothing, and
            // the listener is never called.
            if (infos != null && infos.size() > 0) {
                if (deviceTask == null || deviceTask.isFinished()) {
                    deviceTask = new InteractTask(interactListener, infos);
                    deviceTask.start();
                }
            }
        } catch (Exception e) {
            Logger.exception("ZenlerenServiceManagerImpl", e);
        }
    }

    @Override
    public void addServiceFromIntent(Intent intent, final ServiceCallback listener) {
        try {
            // The intent is turned into a URL, parsed, and the parsed URL is handed to the
            // factory; each step may fail, and any exception ends in the catch below.
            String url = NfcHelper.getInstance().buildUrl(intent);
            UrlParser.UrlInfo urlInfo = UrlParser.parse(url);
            serviceInfo = ServiceInfoFactory.create(urlInfo.url);
            if (serviceInfo != null) {
                List<LelinkServiceInfo> infos = new ArrayList<>();
                infos.add(serviceInfo);
                startServiceTask(infos, listener);
            } else {
                // A null service info reports code 0, the same code used for exceptions.
                if (listener != null) {
                    listener.onResult(0, null);
                }
            }
        } catch (Exception e) {
            Logger.error("ZenlerenServiceManagerImpl", e.toString());
            if (listener != null) {
                listener.onResult(0, null);
            }
        }
    }

    @Override
    public void browse(int type) {
        // Mirror mode skips browsing entirely, including the auth retry.
        if (PolicyUtil.isMirrorMode()) {
            Logger.info("ZenlerenServiceManagerImpl", "browse mirror mode,ignore");
            return;
        }
        // Normal builds without the lebo_debug marker file always browse with type 0
        if (!"com.hpplay.happycast".equalsIgnoreCase(context.getPackageName())) {
            if (isNormalMode()) {
                String cacheDir = SessionManager.getInstance().cacheManager.getDir("sdcard_hpplay");
                String debugPath = CacheManager.buildPath(cacheDir, "lebo_debug");
                File file = new File(debugPath);
                if (!file.exists()) {
                    type = 0;
                }
            }
        }
        Logger.debug("ZenlerenServiceManagerImpl", "browse isAuthSuccess:" + authSuccess);
        // Until auth succeeds, any error code other than 402 retries initAuth while retryCount is
        // below 3; with 402 or three or more retries, browsing goes ahead even without auth.
        if (!authSuccess && authErrorCode != 402) {
            if (retryCount < 3) {
                Logger.debug("ZenlerenServiceManagerImpl", "retry initAuth");
                initAuth(SessionManager.getInstance().appKey,
                        SessionManager.getInstance().appSecret,
                        SessionManager.getInstance().clientId, false);
                throw null;
            }
        }

        // After option 65543 has released the browser manager, browse only logs.
        if (browserManager != null) {
            browserManager.browse(type);
        } else {
            Logger.info("ZenlerenServiceManagerImpl", "browse BrowserManager is null");
        }
    }

    @Override
    public void browseWithListener(String onlySupportCastingPin, ServiceCallback listener) {
        // Does nothing, and never calls the listener, when no browser manager is present.
        if (browserManager != null)
            browserManager.browseWithCallback(onlySupportCastingPin, listener);
    }

    @Override
    public void setBrowseCallback(final BrowseListener listener) {
        if (browserManager != null)
            browserManager.setBrowseListener(listener);
    }

    @Override
    public void stopBrowse() {
        if (browserManager != null) {
            browserManager.stopSearch();
        }
    }

    public final void startAuth(String appKey, String secretKey, String bundleId, boolean refresh) {
        // AuthManager must get the context before the listener is added; the listener added is the
        // one stored by setAuthListener, which may be null.
        AuthManager.getInstance().initWithContext(context);
        AuthManager.getInstance().addListener(authListener);

        authCallback.onAuthResult(refresh);
        throw null;
    }

    /**
     * Inner AuthListener reached through the authCallback field, which initAuth and startAuth call
     * with their refresh flag.
     */
    public class AuthCallback implements AuthListener {

        public void onAuthResult(boolean refresh) {
            throw null;
        }
    }

    /**
     * browse compares this with 3 to decide whether to retry initAuth.
     */
    public int retryCount = 0;

    /**
     * A value of 402 stops browse from retrying auth.
     */
    public int authErrorCode = 0;

    public AuthCallback authCallback;

    /**
     * Static, so it reaches the rest of the SDK only through MirrorStatusInvoker and holds no
     * reference to the manager.
     */
    public static class ZenlerenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (!TextUtils.equals(intent.getAction(), SessionManager.MIRROR_ACTION_STATUS)) {
                return;
            }
            // A missing start_casting extra defaults to false and is treated as a stop.
            boolean startedCasting = intent.getBooleanExtra("start_casting", false);
            if (startedCasting) {

                String name = "";
                String ip = "";
                Object extra = intent.getSerializableExtra("extra");
                // A start without an extra is dropped, and no play notification is sent.
                if (extra == null) {
                    Logger.debug("ZenlerenServiceManagerImpl", "MIRROR_ACTION_STATUS extra:null");
                    return;
                }
                // An extra of any other type still sends a play notification, with empty name and
                // ip.
                if (extra instanceof LelinkServiceInfo) {
                    LelinkServiceInfo serviceInfo = (LelinkServiceInfo) extra;
                    name = serviceInfo.getName();
                    ip = serviceInfo.getIp();
                }

                MirrorStatusInvoker.getInstance().notifyListener(MirrorStatusInvoker.STATUS_PLAY, ip, name);
            } else {
                // Stop notifications always carry empty ip and name.
                MirrorStatusInvoker.getInstance().notifyListener(MirrorStatusInvoker.STATUS_STOP, "", "");
            }
        }
    }
}
