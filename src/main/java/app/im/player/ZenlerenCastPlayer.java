/*
 * ZenlerenCastPlayer presents one player interface over the singleton pool of link services, so
 * callers can drive playback without tracking which device handles it. When a delegate player is
 * chosen, commands go to it alone; otherwise most commands fan out to every connected service's
 * client. setPlayerInfo picks an already connected device or disconnects the others and starts a
 * new connection, and the connect callback then calls start(), which reads currentPlayerInfo to
 * start playback and report it. delegate, currentDevice, currentPlayerInfo and cloudDevices are
 * shared by these paths and by the connect callbacks. The constructor must run first, since it
 * initialises the pool, the event hub and the local media server.
 */
package app.im.player;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b;

import sdk.cast.base.callback.StatusCallback;
import sdk.cast.source.core.Modules.ModuleLoader;
import sdk.cast.source.core.SdkUtil.DeviceIdProvider;
import sdk.cast.source.core.SdkUtil.Logger;
import sdk.cast.source.core.SdkUtil.PolicyUtil;
import app.sdk.api.AdEventListener;
import app.sdk.api.AdListener;
import app.sdk.api.CastPlayerApi;
import sdk.cast.source.core.api.CloudMirror;
import app.sdk.api.CommandSender;
import app.sdk.api.ConnectListener;
import app.sdk.api.ImMessageListener;
import app.sdk.api.PlayerCallback;
import app.sdk.api.PlayerListener;
import app.session.PreferenceStore;
import app.session.SessionManager;
import sdk.auth.ReportConstants;
import sdk.auth.ReportManager;
import sdk.cast.source.core.event.CastEventHub;
import sdk.cast.source.core.server.LocalMediaServer;
import zenleren.service.BaseLinkService;
import zenleren.service.ImLinkService;
import zenleren.service.ZenlerenServicePool;
import zenleren.service.LinkServiceController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides the CastPlayerApi methods, this class also uses fields inherited from BasePlayer:
 * start() writes the inherited sourceId, and reportDlnaConnect reads the inherited dataSource.
 */
public class ZenlerenCastPlayer extends BasePlayer implements CastPlayerApi {

    /**
     * Client of currentDevice. While non-null, control methods talk only to it; while null, they
     * loop over every connected service. connect() and disconnectDevice() clear it, and the
     * connect callbacks set it.
     */
    public BasePlayer delegate;

    /**
     * Set by control code 1179651; forwardCallback relays ad begin and end events to it and drops
     * them while it is null.
     */
    public PlayerCallback callback;
    /**
     * Singleton from ZenlerenServicePool.getInstance(); its getServices() list is what every
     * fan-out loop and device lookup walks.
     */
    public ZenlerenServicePool deviceManager;
    /**
     * Pool entry whose client is delegate; after a connect callback it is the last entry in the
     * pool.
     */
    public BaseLinkService currentDevice;
    /**
     * Receives connect results: connect() hands it straight to its controller, and the controllers
     * created in setPlayerInfo and connectNextCloudDevice forward to it before acting themselves.
     */
    public ConnectListener connectListener;
    /**
     * Given to every pooled service through setConfig and to every new controller as its data
     * listener; reportErrorCode sends the mapped upload result through it.
     */
    public CommandSender deviceListener;
    /**
     * Both values come from control code 1048641 and are also persisted under key_uuid and
     * key_session.
     */
    public String vipUuid, vipSession;
    /**
     * start() attaches this listener to a single player and clears it on the others, so events
     * arrive from one device only.
     */
    public PlayerListener playerListener;
    /**
     * Only checked for null: while set, start() reports an interactive event for each player it
     * starts.
     */
    public AdListener interactiveAdListener;
    /**
     * Queue of devices waiting for a cloud connection; connectNextCloudDevice removes from its
     * head and may append to its tail, so the caller's list object is modified.
     */
    public List<LelinkServiceInfo> cloudDevices;
    /**
     * Set by setDataSource and handed to the player only in the play-type-2 path of start().
     */
    public AdEventListener adCallback;

    /**
     * Last string sent by reportLiveConnect; an identical new string is not reported again.
     */
    public String reportDll;
    /**
     * Application context, so the long-lived singletons initialised with it are not tied to a
     * shorter-lived Activity or Service.
     */
    public Context appContext;
    /**
     * Set by connect(); makes the next resetCastSession call start the local server even when it
     * is already running.
     */
    public boolean needsReset;
    /**
     * Info from the latest setPlayerInfo call, or created by connectNextCloudDevice; start(), the
     * connect callbacks and reportPlayStatus read it.
     */
    public LelinkPlayerInfo currentPlayerInfo = null;

    /**
     * Any Context works: a non-Application context is swapped for its application context before
     * the singletons are initialised with it.
     */
    public ZenlerenCastPlayer(Context context) {
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }

        // init must come before getInstance so the pool instance is built with this context.
        ZenlerenServicePool.init(appContext);
        deviceManager = ZenlerenServicePool.getInstance();
        CastEventHub.init(appContext);
        CastEventHub.getInstance().reset();
        // The hub is reset before this player's relays are registered on it.
        CastEventHub.getInstance().setCallback(forwardCallback);
        CastEventHub.getInstance().setImListener(imListener);
        LocalMediaServer.getInstance().init(appContext);
    }

    @Override
    public boolean canConnect(LelinkServiceInfo info) {
        if (info != null) {

            BaseLinkService deviceInfo = findDevice(info);
            if (deviceInfo != null && deviceInfo.getClient() != null) {
                if (isMirrorPlayer(deviceInfo.getClient()) || isFileCastPlayer(deviceInfo.getClient())) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public void prepare() {
        if (delegate != null) {
            delegate.prepare();
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().prepare();
                }
            }
        }
    }

    @Override
    public boolean isFeatureSupported(int feature, Object... args) {
        boolean result = false;
        switch (feature) {
            case 1048629:
                // args[0] must be a LelinkServiceInfo; a missing or wrongly typed argument throws
                // here rather than returning false.
                LelinkServiceInfo info = (LelinkServiceInfo) args[0];

                if (info != null) {
                    result = passThroughSupportCheck(info, 12);
                }

                break;


            case 1048631:
                LelinkServiceInfo info2 = (LelinkServiceInfo) args[0];

                if (info2 != null) {
                    result = passThroughSupportCheck(info2, 15);
                }

                break;
            case 1048675:
                LelinkServiceInfo info3 = (LelinkServiceInfo) args[0];
                if (info3 != null) {
                    result = passThroughSupportCheck(info3, 6);
                }
                break;
        }
        return result;
    }

    @Override
    public void sendMessageToDevice(int manifestVersion, Object... args) {
        List<BaseLinkService> services = deviceManager.getServices();
        if (services != null) {
            try {
                //判断uid取出需要发送消息的设备
                org.json.JSONObject jsonObject = new org.json.JSONObject(String.valueOf(args[0]));

                String uid = jsonObject.optString("uid");


                for (BaseLinkService linkService : services) {
                    // TextUtils.equals treats two nulls as equal and does not throw on a null t().
                    if (TextUtils.equals(uid, linkService.getServiceInfo().t())) {
                        if (linkService.httpHelper != null) {
                            linkService.httpHelper.sendMessage(manifestVersion, args);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("ZenlerenCastPlayer", e);
            }
        }

    }

    @Override
    public void setDeviceListener(CommandSender listener) {
        this.deviceListener = listener;
        if (deviceManager.getServices() != null) {
            if (deviceManager.getServices().size() > 0) {
                for (BaseLinkService dev : deviceManager.getServices()) {
                    dev.setConfig(listener);
                }
            }
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        // Registered with the event hub as well, while start() only checks the stored field for
        // null.
        this.interactiveAdListener = listener;
        CastEventHub.getInstance().setAdListener(listener);
    }

    @Override
    public List<LelinkServiceInfo> getDevices() {
        try {
            List<BaseLinkService> servceList = deviceManager.getServices();
            List<LelinkServiceInfo> list = new CopyOnWriteArrayList<>();

            if (servceList != null) {
                for (int i = 0; i < servceList.size(); i++) {
                    if (servceList.get(i) != null) {
                        list.add(servceList.get(i).connectedInfo);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            Logger.error("ZenlerenCastPlayer", e);
        }
        return null;
    }

    @Override
    public void setPlayerInfo(LelinkPlayerInfo playerInfo) {

        if (playerInfo == null) {
            throw new IllegalArgumentException("LelinkPlayerInfo can't be null");
        }

        this.currentPlayerInfo = playerInfo;

        // With t() set and L() empty, the server is started if needed and R() receives the local
        // path converted from t().
        if (!TextUtils.isEmpty(playerInfo.t()) && TextUtils.isEmpty(playerInfo.L())) {
            resetCastSession();
            // Update url.
            String localUrl = LocalMediaServer.getInstance().convertToLocalPath(playerInfo.t());
            playerInfo.R(localUrl);
        } else if (playerInfo.s() != null) {
            resetCastSession();
            String uriString = playerInfo.s().toString();

            if (!TextUtils.isEmpty(uriString)) {
                playerInfo.O(uriString);
                Logger.info("ZenlerenCastPlayer", " uri convert to path :" + uriString);

                String localUrl = LocalMediaServer.getInstance().convertToLocalPath(playerInfo.t());
                playerInfo.R(localUrl);
            } else {
                Logger.info("ZenlerenCastPlayer", " uri convert to path failed ");
            }
        }

        Logger.info("ZenlerenCastPlayer", "player url ---> " + playerInfo.L());


        // With r() null no device is chosen here; the info only reaches clients through the loop
        // at the end.
        if (playerInfo.r() != null) {
            // Fast path: the current delegate keeps the info when its device is connected, matches
            // r() by the non-strict comparison, and the play type is allowed for it.
            if (delegate != null && currentDevice != null && currentDevice.isConnected()
                    && deviceManager.isSameService(playerInfo.r(), currentDevice.getServiceInfo(), false)
                    && isPlayTypeAllowed(playerInfo.K())) {
                delegate.setPlayerInfo(playerInfo);
            } else {
                currentDevice = deviceManager.findService(playerInfo.r());
                // The assignment inside this condition makes delegate the found client before
                // isPlayTypeAllowed runs, so the play-type check is against the new device.
                if (currentDevice == null || currentDevice.getClient() == null || !currentDevice.isConnected()
                        || (delegate = currentDevice.getClient()) == null || !isPlayTypeAllowed(playerInfo.K())) {

                    if (currentDevice != null) {
                        // The unusable device is released before delegate is cleared and the
                        // remaining pool is emptied.
                        currentDevice.release();
                    }
                    delegate = null;


                    try {
                        if (deviceManager.getServices().size() > 0) {
                            Logger.info("ZenlerenCastPlayer", "disconnect other devs");
                            // Walks from the end because disconnectDevice removes entries from the
                            // pool, so no removal shifts an entry not yet visited.
                            for (int j = deviceManager.getServices().size() - 1; j >= 0; j--) {
                                disconnectDevice(deviceManager.getServices().get(j).getServiceInfo());
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("ZenlerenCastPlayer", e);
                    }


                    // A new controller connects to r(); all listeners are attached before
                    // onStatusChanged and refreshServices are called.
                    LinkServiceController connectController = new LinkServiceController(appContext);
                    connectController.setDataListener(deviceListener);
                    connectController.setServiceInfo(playerInfo.r());
                    connectController.setStatusListener(new ConnectListener() {
                        @Override
                        public void onConnected(LelinkServiceInfo zenlerenServiceInfo, int type) {

                            Logger.info("ZenlerenCastPlayer", "-----> connect imm dev");

                            if (connectListener != null) {
                                connectListener.onConnected(zenlerenServiceInfo, type);
                            }

                            // The last pool entry becomes the current device; start() then runs
                            // this class's full start path, reporting included.
                            if (deviceManager.getServices().size() > 0) {
                                currentDevice = deviceManager.getServices().get(deviceManager.getServices().size() - 1);
                                delegate = currentDevice.getClient();

                                Logger.info("ZenlerenCastPlayer", "connectType-->" + currentDevice.getProtocol());


                                if (delegate != null) {
                                    // currentPlayerInfo is read when the connect completes, so a
                                    // later setPlayerInfo call before then decides what is played.
                                    delegate.setPlayerInfo(currentPlayerInfo);
                                    Logger.info("startplaysss", "  connect start  ");
                                    start();

                                }
                            }
                        }

                        @Override
                        public void onConnectError(LelinkServiceInfo zenlerenServiceInfo, int event, int extra) {
                            if (connectListener != null) {
                                connectListener.onConnectError(zenlerenServiceInfo, event, extra);
                            }

                            if (currentDevice != null) {
                                Logger.info("ZenlerenCastPlayer", "connect failed --> " + currentDevice.getProtocol());
                                if (currentDevice.getProtocol() == 2) {
                                    boolean iP = currentDevice instanceof ImLinkService;
                                }
                            }


                            Logger.info("ZenlerenCastPlayer", "connect failed --> 210013");

                        }
                    });

                    // Receives the play type of currentPlayerInfo, which at this point is the info
                    // passed to this call.
                    connectController.onStatusChanged(currentPlayerInfo.K());
                    connectController.refreshServices();
                    // Returning here skips the loop below, so pooled clients get the info only
                    // once the connect callback runs.
                    return;
                }
                delegate.setPlayerInfo(playerInfo);
            }
        }

        // Every pooled client, connected or not, receives the info, including one that already got
        // it above.
        List<BaseLinkService> list = deviceManager.getServices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClient() != null) {
                list.get(i).getClient().setPlayerInfo(playerInfo);
            }
        }

    }


    @Override
    public boolean disconnectDevice(LelinkServiceInfo info) {
        if (info == null) {
            return false;
        }

        try {
            List<BaseLinkService> list = deviceManager.getServices();

            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {
                    BaseLinkService service = list.get(i);

                    if (deviceManager.isSameService(service.getServiceInfo(), info, false)) {
                        // The delegate is dropped only when the removed device is the target of
                        // currentPlayerInfo, so disconnecting another device keeps the current
                        // playback target.
                        if (delegate != null && currentPlayerInfo != null) {
                            if (currentPlayerInfo.r() != null) {
                                if (deviceManager.isSameService(currentPlayerInfo.r(), info, false)) {
                                    currentDevice = null;
                                    delegate = null;
                                }
                            }
                        }
                        service.getClient().stop();
                        service.disconnect();
                        info.w(false);
                        deviceManager.removeService(service);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            Logger.error("ZenlerenCastPlayer", e);
        }
        return false;
    }


    @Override
    public boolean isMirrorSupported(LelinkServiceInfo info) {
        return isMirrorDevice(info);
    }

    public void showAd(String mainTitle, String viceTitle, String appName, String appAvatar) {

        // Current playback is stopped before the cloud mirror module is loaded; if ModuleLoader
        // returns null nothing is shown. Reached through control code 1179652.
        stop();
        CloudMirror cloudPlayer = ModuleLoader.loadCloudMirror();
        if (cloudPlayer != null)
            cloudPlayer.showCloudMirror(appContext, mainTitle, viceTitle, appName, appAvatar);
    }

    public final void addCloudMirrorDevice(List<LelinkServiceInfo> list) {
        // A null or empty list is ignored and leaves cloudDevices untouched, which keeps
        // connectNextCloudDevice from being called on an empty queue.
        Logger.info("ZenlerenCastPlayer", "addCloudMirrorDevice");

        if (list == null || list.isEmpty()) {
            return;
        }
        cloudDevices = list;

        if (currentDevice != null) {
            if (currentDevice instanceof ImLinkService && currentDevice.isConnected()) {
                IMPlayerControl player = (IMPlayerControl) currentDevice.getClient();
                if (cloudDevices != null && !cloudDevices.isEmpty()) {
                    for (LelinkServiceInfo dev : cloudDevices) {
                    }
                }
            } else {
                // Any current device that is not a connected ImLinkService is released and cleared
                // before the queue's head is connected.
                currentDevice.release();
                currentDevice = null;
                delegate = null;
                connectNextCloudDevice();
            }
        } else {
            connectNextCloudDevice();
        }
    }

    public final void reportLiveConnect(List<LelinkServiceInfo> zenlerenServiceInfos, LelinkServiceInfo zenlerenServiceInfo) {

        if (zenlerenServiceInfos == null) {
            return;
        }
        if (zenlerenServiceInfos.size() == 0) {
            return;
        }

        if (zenlerenServiceInfo == null) {
            return;
        }


        Logger.info("ZenlerenCastPlayer", "reportLiveConnect zenlerenServiceInfos = " + zenlerenServiceInfos.size());
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < zenlerenServiceInfos.size(); i++) {
                LelinkServiceInfo deviceInfo = zenlerenServiceInfos.get(i);
                Map<Integer, b> map = deviceInfo.n();
                // A device with no entries in n() adds no record but still gets a comma separator,
                // so two devices where the first has an empty map give ",record".
                if (map != null && map.size() > 0) {

                    String mac = "";
                    String dllName = "";
                    String type = "";
                    String brand = "";
                    String url = "";
                    String linkId = "";

                    // Type "1" carries t() as the link id; type "0" leaves the link id empty.
                    if (!TextUtils.isEmpty(deviceInfo.t())) {
                        type = "1";
                        linkId = deviceInfo.t();
                    } else {
                        type = "0";
                    }

                    Iterator<Map.Entry<Integer, b>> it = map.entrySet().iterator();
                    // Each entry overwrites the fields, so with several entries the record holds
                    // values from the last non-null one visited.
                    while (it.hasNext()) {
                        Map.Entry<Integer, b> entry = it.next();
                        b zenlerenService = entry.getValue();
                        if (zenlerenService != null) {
                            String devicemac = zenlerenService.A().get("devicemac");
                            if (TextUtils.isEmpty(devicemac)) {
                                devicemac = "";
                            }
                            mac = devicemac;

                            dllName = zenlerenService.t();
                            if (zenlerenService.w() == 3) {
                                String manufacturer = zenlerenService.A().get("manufacturer");
                                if (TextUtils.isEmpty(manufacturer)) {
                                    manufacturer = "";
                                }
                                brand = manufacturer;

                                url = zenlerenService.q();
                                // '#' separates fields in the record, so it is stripped from the
                                // URL to keep six fields per record.
                                if (url.contains("#")) {
                                    url = url.replace("#", "");
                                }

                            } else {
                                url = zenlerenService.A().get("u");
                            }
                        }
                    }

                    // For example t() = "abc", one entry with t() = "tv", devicemac "m1" and w()
                    // not 3 with "u" = "x" gives 1#tv#m1##x#abc.
                    sb.append(type).append("#");
                    sb.append(dllName).append("#");
                    sb.append(mac).append("#");
                    sb.append(brand).append("#");
                    sb.append(url).append("#");
                    sb.append(linkId);

                }

                if (i != zenlerenServiceInfos.size() - 1) {
                    sb.append(",");
                }
            }

            // reportDll is updated even when no service matches below, so the same string is then
            // not sent on a later call either.
            if (TextUtils.isEmpty(reportDll)
                    || !TextUtils.equals(reportDll, sb.toString().trim())
            ) {
                reportDll = sb.toString().trim();
                Logger.info("ZenlerenCastPlayer", "reportLiveConnect dll = " + reportDll);

                BaseLinkService linkService = deviceManager.findService(zenlerenServiceInfo);
                if (linkService != null) {
                    ReportManager.getInstance().reportLiveDevices(linkService.getSessionId(), reportDll);
                }
            }

        } catch (Exception e) {
            Logger.error("ZenlerenCastPlayer", e);
        }

    }

    public final boolean isFileCastPlayer(BasePlayer player) {
        // File cast counts only while PolicyUtil allows it, so the same IM client can pass or fail
        // this check at different times.
        return (player instanceof IMPlayerControl && PolicyUtil.isAllowed());
    }

    public boolean isPlayTypeAllowed(int playType) {
        // Only play type 2 is restricted, and it is checked against the delegate field, not a
        // parameter; a null delegate fails both instanceof checks and gives false.
        if (playType != 2) {
            return true;
        }
        try {
            if (isMirrorPlayer(delegate)) {
                return true;
            }
            if (isFileCastPlayer(delegate)) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("ZenlerenCastPlayer", e);
        }

        return false;
    }

    public final boolean passThroughSupportCheck(LelinkServiceInfo serviceInfo, int manifestType) {
        // The first pooled service with the same t() and an httpHelper decides the result;
        // matching services without a helper are skipped. An empty uid, no match or an exception
        // gives false.
        try {
            Logger.info("ZenlerenCastPlayer", "passThroughSupportCheck -> mainfestType = " + manifestType);
            String uid = serviceInfo.t();
            if (TextUtils.isEmpty(uid)) {
                return false;
            }
            List<BaseLinkService> devices = deviceManager.getServices();

            for (BaseLinkService linkService : devices) {

                if (linkService.getServiceInfo() == null) {
                    continue;
                }

                if (TextUtils.equals(linkService.getServiceInfo().t(), uid)) {

                    if (linkService.httpHelper != null) {
                        return linkService.httpHelper.supportsManifest(manifestType);
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("ZenlerenCastPlayer", e);
        }

        return false;
    }

    public void connectNextCloudDevice() {
        // Connects the head of cloudDevices over connectInternet. Without player info a new one
        // with Q(2) is created; with player info, the device from its r() is appended to the queue
        // before N() receives the new device.
        LinkServiceController connectController = new LinkServiceController(appContext);

        // Throws IndexOutOfBoundsException on an empty list; addCloudMirrorDevice, the only
        // caller, returns on an empty list.
        LelinkServiceInfo service = cloudDevices.remove(0);
        if (currentPlayerInfo == null) {
            currentPlayerInfo = new LelinkPlayerInfo();
            currentPlayerInfo.Q(2);
        } else {
            cloudDevices.add(currentPlayerInfo.r());
        }
        currentPlayerInfo.N(service);

        connectController.setServiceInfo(service);
        connectController.setDataListener(deviceListener);
        connectController.setStatusListener(new ConnectListener() {
            @Override
            public void onConnected(LelinkServiceInfo zenlerenServiceInfo, int type) {

                Logger.info("ZenlerenCastPlayer", "-----> connect imm dev " + type);

                if (connectListener != null) {
                    connectListener.onConnected(zenlerenServiceInfo, type);
                }

                if (deviceManager.getServices().size() > 0) {
                    currentDevice = deviceManager.getServices().get(deviceManager.getServices().size() - 1);
                    delegate = currentDevice.getClient();

                    Logger.info("ZenlerenCastPlayer", "connectType-->" + currentDevice.getProtocol());
                    if (delegate != null) {
                        delegate.setPlayerInfo(currentPlayerInfo);
                        try {
                            delegate.start();
                        } catch (Exception e) {
                            Logger.error("ZenlerenCastPlayer", e);
                        }

                        // A non-empty queue calls addCloudMirrorDevice again, so devices connect
                        // one after another: with [A, B] and no player info, A is taken and
                        // connected, leaving [B] for the next round.
                        if (cloudDevices != null && cloudDevices.size() > 0) {
                            addCloudMirrorDevice(cloudDevices);
                        }
                    }
                }
            }

            @Override
            public void onConnectError(LelinkServiceInfo zenlerenServiceInfo, int event, int extra) {
                if (connectListener != null) {
                    connectListener.onConnectError(zenlerenServiceInfo, event, extra);
                }

                if (currentDevice != null) {

                    // Event 212012 is passed to connectListener but not reported as a failure.
                    if (event != 212012) {
                        Logger.info("ZenlerenCastPlayer", "connect failed --> " + currentDevice.getProtocol());
                        ReportManager.getInstance().reportFailure(delegate.uuid, delegate.sourceId, 1, 2, String.valueOf(210013), null);
                    }
                }


            }
        });
        connectController.connectInternet();
    }

    @Override
    public void setListener(PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void setVolume(int volume) {
        if (delegate != null) {
            delegate.setVolume(volume);
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().setVolume(volume);
                }
            }
        }
    }


    public final void resetCastSession() {
        // Clears the flag before starting, so only the first conversion after connect() forces a
        // start while the server is already running.
        if (needsReset || !LocalMediaServer.getInstance().isRunning()) {
            needsReset = false;
            LocalMediaServer.getInstance().startServer();
        }
    }

    @Override
    public void setDataSource(AdEventListener cb) {
        adCallback = cb;
    }

    @Override
    public void connect(LelinkServiceInfo info) {

        if (info == null) {
            throw new IllegalArgumentException("LelinkServiceInfo can't be null");
        }

        Logger.info("ZenlerenCastPlayer", "connect service info:" + info);
        CastEventHub.getInstance().reset();
        delegate = null;
        currentDevice = null;

        Map<Integer, b> services = info.n();
        // Info without services gets one built from o() and r() under key 1; for example r() =
        // 7000 sets both lelinkport and airplay to "7000", with vv = "2".
        if (services == null || services.isEmpty()) {
            Logger.info("ZenlerenCastPlayer", "connect ZenlerenMultiServiceInfo :" + info.o() + " port:" + info.r());
            b service = new b(1, 6);
            Map<String, String> params = new HashMap<>();
            params.put("vv", "2");
            params.put("lelinkport", "" + info.r());
            params.put("airplay", String.valueOf(info.r()));
            service.o(params);
            service.u(info.o());
            service.m(info.r());
            info.D(1, service);
        }

        LinkServiceController connectController = new LinkServiceController(appContext);
        connectController.setServiceInfo(info);
        connectController.setDataListener(deviceListener);
        // connectListener goes to the controller as is, so no callback in this class reacts to the
        // connection.
        connectController.setStatusListener(connectListener);
        connectController.refreshServices();
        // Set last, after the controller has been asked to connect.
        needsReset = true;
    }


    @Override
    public void setBrightness(int brightness) {
        if (delegate != null) {
            delegate.setBrightness(brightness);
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().setBrightness(brightness);
                }
            }
        }
    }

    @Override
    public void play() {
        if (delegate != null) {
            delegate.play();
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().play();
                }
            }
        }
    }

    @Override
    public void pause() {
        if (delegate != null) {
            delegate.pause();
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().pause();
                }
            }
        }
    }

    @Override
    public void release() {
        // Only the delegate is stopped here; every pooled service is released below, after the hub
        // and the local server are shut down.
        Logger.info("ZenlerenCastPlayer", "release");
        if (delegate != null) {
            delegate.stop();
        }
        CastEventHub.getInstance().release();
        LocalMediaServer.getInstance().stopServer();
        List<BaseLinkService> list = deviceManager.getServices();
        // From the end, because release removes the entry from the pool.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null) {
                list.get(i).release();
            }
        }
    }

    @Override
    public void start() {

        // The preference receives the session id held before reportCurrentUri replaces it with the
        // hash of the current URI.
        PreferenceStore.getInstance().putString("key_cur_report_uri", SessionManager.getInstance().getSessionId());
        reportCurrentUri();


        // Checked after reportCurrentUri, which does nothing when the info is null.
        if (currentPlayerInfo == null) {
            throw new IllegalArgumentException("LelinkPlayerInfo can't be null");
        }

        Logger.info("ZenlerenCastPlayer", "ZenlerenPlayerImpl start");
        int type = currentPlayerInfo.K();
        if (type == 2) {
            String sessionId = DeviceIdProvider.newSessionId();
            for (BaseLinkService service : deviceManager.getServices()) {
                // The first service matching r() ends the loop through the break below, whether or
                // not it has a client.
                if (!deviceManager.isSameService(currentPlayerInfo.r(), service.getServiceInfo(), false)) {
                    continue;
                }
                BasePlayer player = service.getClient();
                if (player != null) {
                    player.setSessionId(sessionId);
                    // Only mirror or file-cast players may start play type 2; any other client
                    // gets a failure report with 211004 and onError(211000, 211004).
                    if (!isMirrorPlayer(player) && !isFileCastPlayer(player)) {
                        ReportManager.getInstance().reportCastFailure(player.uuid, player.sourceId, sessionId, 1, 2, String.valueOf(211004), null);
                        if (playerListener != null) {
                            playerListener.onError(211000, 211004);
                        }
                    } else {
                        player.setDataSource(adCallback);
                        player.setListener(playerListener);
                        player.setPlayerInfo(currentPlayerInfo);
                        try {
                            Logger.info("ZenlerenCastPlayer", "  start mirror ");
                            // An unavailable helper raises onError(211000, 211018), but start() is
                            // still attempted.
                            if (player.httpHelper != null && !player.httpHelper.isAvailable()) {
                                if (playerListener != null) {
                                    playerListener.onError(211000, 211018);
                                }
                            }
                            player.start();
                        } catch (Exception e) {
                            Logger.error("ZenlerenCastPlayer", e);
                        }
                    }
                }
                break;
            }
            Logger.info("startplaysss", "  over ");
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            if (currentPlayerInfo != null) {
                // Listeners are cleared on all pooled clients and then set on the delegate alone,
                // so only the chosen device reports events.
                if (currentPlayerInfo.r() != null && delegate != null) {
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getClient() != null) {
                                list.get(i).getClient().setListener(null);
                            }
                        }
                    }
                    delegate.setListener(playerListener);
                    try {
                        delegate.start();
                    } catch (Exception e) {
                        Logger.error("ZenlerenCastPlayer", e);
                    }

                    // Inherited field copied from the delegate; reportPlayStatus reads this copy.
                    sourceId = delegate.sourceId;
                    Logger.info("ZenlerenCastPlayer", "start sessionId:" + sourceId);

                    try {

                        // DLNA clients meeting reportDlnaConnect's condition are reported there;
                        // every other player goes through reportPlayStatus.
                        if (!reportDlnaConnect(delegate)) {
                            reportPlayStatus(delegate, currentDevice, 1);
                        }

                        setThirdPartyMonitor(currentPlayerInfo, currentDevice.getServiceInfo().t(), currentDevice.getProtocol(), delegate.sourceId);

                    } catch (Exception e) {
                        Logger.error("ZenlerenCastPlayer", e);
                    }

                    if (interactiveAdListener != null) {
                        Logger.info("ZenlerenCastPlayer", "start report Interactive Ad");
                        ReportManager.getInstance().reportInteractive(sourceId);

                    }


                } else if (currentPlayerInfo.r() != null) {
                    // r() names a device but none is the delegate yet; the connect callback in
                    // setPlayerInfo calls start() again once it is connected.
                    return;
                } else {
                    // With no target device, the delegate is dropped and each usable pooled client
                    // is started.
                    delegate = null;
                    if (list != null && !list.isEmpty()) {
                        int num = list.size();
                        boolean hasPlayed = false;
                        for (int i = 0; i < num; i++) {
                            BaseLinkService service = list.get(i);
                            BasePlayer player = service.getClient();

                            if (player == null) {
                                continue;
                            }
                            if (!service.isConnected()) {
                                continue;
                            }
                            if (service.stopped) {
                                continue;
                            }

                            try {
                                player.start();
                            } catch (Exception e) {
                                Logger.error("ZenlerenCastPlayer", e);
                            }
                            try {
                                if (!reportDlnaConnect(player)) {
                                    reportPlayStatus(player, service, 1);
                                }
                                setThirdPartyMonitor(currentPlayerInfo, service.getServiceInfo().t(), service.getProtocol(), player.sourceId);

                            } catch (Exception e) {
                                Logger.error("ZenlerenCastPlayer", e);
                            }
                            if (interactiveAdListener != null) {
                                Logger.info("ZenlerenCastPlayer", "start report Interactive 2");
                                ReportManager.getInstance().reportInteractive(player.sourceId);

                            }

                            // Each started player loses its listener; only the one at the last
                            // index regains playerListener.
                            player.setListener(null);

                            if (i == list.size() - 1) {
                                player.setListener(playerListener);
                                hasPlayed = true;
                            }
                        }
                        // If the last entry was skipped, the first connected client gets the
                        // listener: with three services where the third is offline, the first two
                        // start and the first receives playerListener.
                        if (!hasPlayed) {
                            for (int i = 0; i < list.size(); i++) {
                                BaseLinkService service = list.get(i);
                                if (service.getClient() != null && service.isConnected()) {
                                    service.getClient().setListener(playerListener);
                                    break;
                                }
                            }
                        }
                    } else {
                        Logger.warn("ZenlerenCastPlayer", "start device list is empty");
                    }

                }
            } else {
                Logger.warn("ZenlerenCastPlayer", "start mDataSource is null");
            }
        }
    }

    public final void setThirdPartyMonitor(LelinkPlayerInfo info, String deviceId, int protocolType, String castId) {
        // Reports only when w() is a non-empty list; otherwise logs and returns.
        if (info.w() != null && info.w().size() > 0) {
            SessionManager.getInstance().getTracker().reportMonitor(info, deviceId, protocolType, castId);
        } else {
            Logger.info("ZenlerenCastPlayer", "set3rdMonitor monitors is empty");
        }
    }

    @Override
    public void stop() {
        Logger.info("ZenlerenCastPlayer", "  -- > stop ");
        if (delegate != null) {
            delegate.stop();
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().stop();
                }
            }
        }
    }

    @Override
    public void seekBack() {

        if (delegate != null) {
            delegate.seekBack();
        } else {
            List<BaseLinkService> list = deviceManager.getServices();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                    list.get(i).getClient().seekBack();
                }
            }
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo, int playTime, int type) {
        if (adInfo != null) {
            int seriesId = 0;
            AdInfo sInfo = adInfo.o();
            if (sInfo != null) {
                seriesId = sInfo.n();
            }
            ReportManager.getInstance().reportAdEvent(102, adInfo.n(), seriesId, adInfo.m(), playTime, type, "10");
        } else {
            Logger.warn("ZenlerenCastPlayer", "onAdClosed adinfo is null");
        }

    }

    @Override
    public void onAdShow(AdInfo adInfo, int type) {
        if (adInfo != null) {
            int seriesId = 0;
            AdInfo sInfo = adInfo.o();
            if (sInfo != null) {
                seriesId = sInfo.n();
            }
            ReportManager.getInstance().reportAdEvent(100, adInfo.n(), seriesId, adInfo.m(), 0, type, "10");
        } else {
            Logger.warn("ZenlerenCastPlayer", "onAdShow adinfo is null");
        }
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }


    @Override
    public void control(int code, Object... args) {
        switch (code) {
            case 1048641:
                vipUuid = (String) args[0];
                vipSession = (String) args[1];
                PreferenceStore.getInstance().putString("key_uuid", vipUuid);
                PreferenceStore.getInstance().putString("key_session", vipSession);

                Logger.info("ZenlerenCastPlayer", "vip info " + vipUuid);

                break;
            case 1048648:
                String username = (String) args[0];
                PreferenceStore.getInstance().putString("key_username", username);
                break;
            case 1048642:
                addCloudMirrorDevice((List<LelinkServiceInfo>) args[0]);
                break;
            case 1048643:
                removeCloudMirrorDevice((List<LelinkServiceInfo>) args[0]);
                break;
            case 1048644:
                // All three values are parsed before any is stored, so one bad value stores none
                // of them.
                try {
                    int maxBitrate = Integer.valueOf((String) args[0]);
                    int minBitrate = Integer.valueOf((String) args[1]);
                    int frameBitrate = Integer.valueOf((String) args[2]);
                    PreferenceStore.getInstance().putInt("maxbitrate", maxBitrate);
                    PreferenceStore.getInstance().putInt("minbitrate", minBitrate);
                    PreferenceStore.getInstance().putInt("framebitrate", frameBitrate);
                } catch (Exception e) {
                    Logger.error("ZenlerenCastPlayer", e);
                }
                break;
            case 1048617:
                Boolean isSystem = (Boolean) args[0];
                PreferenceStore.getInstance().putBoolean("is_system_app", isSystem);
                break;
            case 1048659:
                String action = "";
                String error = "";
                // Missing or non-string args are caught here and leave the empty defaults; with
                // only a bad second argument, action is kept and error stays empty.
                try {
                    action = (String) args[0];
                    error = (String) args[1];
                } catch (Exception e) {
                    Logger.warn("ZenlerenCastPlayer", e.toString());
                }
                String requestId = DeviceIdProvider.newRequestId();
                // The upload result arrives through the callback and is passed to reportErrorCode,
                // which maps it and sends it on through deviceListener.
                Logger.upload(appContext, ReportConstants.LOG_REPORT_TYPE, null, requestId, action, error, new StatusCallback() {
                    @Override
                    public void onStatus(int status) {
                        Logger.info("ZenlerenCastPlayer", "uploadStatus i =" + status);
                        reportErrorCode(status);
                    }
                });
                org.json.JSONObject errorJson = new org.json.JSONObject();
                // The notice carries the delegate's uid so sendMessageToDevice routes it back to
                // that device; with no delegate the exception is caught and no notice is sent.
                try {
                    errorJson.put("uid", delegate.serviceInfo.t());
                    errorJson.put("manifestVer", 1);
                    errorJson.put("euqid", requestId);
                    errorJson.put("et", action);
                    sendMessageToDevice(21, errorJson.toString());
                } catch (Exception e) {
                    Logger.warn("ZenlerenCastPlayer", e.toString());
                }
                break;
            case 1048660:

                // Reports only when args[0] is a List and args[1] a LelinkServiceInfo; any other
                // input is ignored.
                if (args[0] != null && args[0] instanceof List) {
                    if (args[1] != null && args[1] instanceof LelinkServiceInfo) {
                        reportLiveConnect((List) args[0], (LelinkServiceInfo) args[1]);
                    }
                }

                break;
            case 1179651:
                callback = (PlayerCallback) args[0];
                break;
            case 1179652:
                // String.valueOf turns null arguments into the text "null".
                showAd(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]), String.valueOf(args[3]));
                break;

            default:
                if (delegate != null) {
                    delegate.control(code, args);
                } else {
                    List<BaseLinkService> list = deviceManager.getServices();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getClient() != null && list.get(i).isConnected()) {
                            list.get(i).getClient().control(code, args);
                        }
                    }
                }
                break;
        }
    }

    public final void removeCloudMirrorDevice(List<LelinkServiceInfo> list) {
        Logger.info("ZenlerenCastPlayer", "removeCloudMirrorDevice");
    }


    /**
     * Registered with the event hub in the constructor. It uploads logs for the message's eid and
     * et, then sends an acknowledgement with that eid, manifestVer 1 and the delegate's uid as
     * message 21; a bad message or a null delegate is logged and nothing is sent.
     */
    public ImMessageListener imListener = new ImMessageListener() {
        @Override
        public void onMessage(String message) {
            try {
                Logger.info("ZenlerenCastPlayer", "receive im msg upload log");
                org.json.JSONObject jsonObject = new org.json.JSONObject(message);
                String eId = jsonObject.optString("eid");
                String et = jsonObject.optString("et");
                Logger.upload(appContext, ReportConstants.LOG_REPORT_TYPE, eId, null, et, "", new StatusCallback() {
                    @Override
                    public void onStatus(int status) {
                        Logger.info("ZenlerenCastPlayer", "uploadStatus i =" + status);
                    }
                });

                Logger.info("ZenlerenCastPlayer", "logReportReceicedListener eid =" + eId);

                org.json.JSONObject replyJson = new org.json.JSONObject();
                replyJson.put("uid", delegate.serviceInfo.t());
                replyJson.put("manifestVer", 1);
                replyJson.put("eid", eId);

                sendMessageToDevice(21, replyJson.toString());


            } catch (Exception e) {
                Logger.error("ZenlerenCastPlayer", e);
            }

        }
    };


    public final BaseLinkService findDevice(LelinkServiceInfo info) {
        // First pooled service matching info by the strict comparison (third argument true); no
        // match or an exception gives null.
        try {
            List<BaseLinkService> list = deviceManager.getServices();

            for (int j = 0; j < list.size(); j++) {

                if (list.get(j).getServiceInfo() != null) {
                    if (deviceManager.isSameService(info, list.get(j).getServiceInfo(), true)) {
                        Logger.info("ZenlerenCastPlayer", info.toString() + " devList : " + list.get(j).getServiceInfo().toString());
                        return list.get(j);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ZenlerenCastPlayer", e);
        }
        return null;
    }


    public final void reportCurrentUri() {
        // Hashes L(), or t() when L() is empty, into the session id; does nothing without player
        // info.
        if (currentPlayerInfo != null) {
            String uri = currentPlayerInfo.L();

            if (TextUtils.isEmpty(uri)) {
                uri = currentPlayerInfo.t();
            }

            String sessionId = DeviceIdProvider.hash(uri);
            SessionManager.getInstance().setSessionId(sessionId);
        }
    }


    public final boolean reportDlnaConnect(BasePlayer currentPlayer) {
        // Returns true and reports only for a DlnaPlayerControl whose service is non-null with an
        // empty e(); start() falls back to reportPlayStatus when this returns false.
        if (currentPlayer instanceof DlnaPlayerControl) {
            if (currentPlayer.service != null && TextUtils.isEmpty(currentPlayer.service.e())) {
                int playType = 0;
                if (this.dataSource != null) {
                    // The inherited dataSource field is read here, not currentPlayerInfo; types
                    // other than 101 to 103 report 0.
                    switch (this.dataSource.K()) {
                        case 101:
                            playType = 101;
                            break;
                        case 102:
                            playType = 102;
                            break;
                        case 103:
                            playType = 103;
                            break;
                    }
                }

                String manufacturer = "";
                String modeDesc = "";
                String modeName = "";
                // Each value comes from A() as stored and can be null when its key is missing.
                if (currentPlayer.service.A() != null) {
                    manufacturer = currentPlayer.service.A().get("manufacturer");
                    modeDesc = currentPlayer.service.A().get("dlna_mode_desc");
                    modeName = currentPlayer.service.A().get("dlna_mode_name");
                }


                String url = currentPlayer.service.q();
                ReportManager.getInstance().reportDlnaDevice(currentPlayer.uuid, currentPlayer.sourceId,
                        1, url, manufacturer, playType, modeDesc, modeName);
                return true;
            }
        }

        return false;
    }

    public final void reportPlayStatus(BasePlayer currentPlayer, BaseLinkService linkService, int action) {
        // Reports a start for any player. Play type comes from currentPlayerInfo.K(), and the URL
        // is q() for DLNA players or the "u" parameter otherwise. The session id is the inherited
        // sourceId field, not the player's own.
        int playType;

        String manufacturer = "";
        String modeDesc = "";
        String modeName = "";


        // The OR means a non-DLNA player with an empty service value also reaches the lookup
        // below; a player with a null service reports empty details.
        if (currentPlayer.service != null && (currentPlayer instanceof DlnaPlayerControl || TextUtils.isEmpty(currentPlayer.service.e()))) {
            if (currentPlayer.service.A() != null && currentPlayer.service.A().size() > 0) {
                manufacturer = currentPlayer.service.A().get("manufacturer");
                modeDesc = currentPlayer.service.A().get("dlna_mode_desc");
                modeName = currentPlayer.service.A().get("dlna_mode_name");
            }
        }

        // currentPlayerInfo must be non-null here; start() checks it before calling this.
        playType = currentPlayerInfo.K();

        String url = "";
        if (currentPlayer.service != null) {
            if (currentPlayer instanceof DlnaPlayerControl)
                url = currentPlayer.service.q();
            else {
                Map<String, String> params = currentPlayer.service.A();
                if (params != null) {
                    url = params.get("u");
                }
            }
        }


        ReportManager.getInstance().reportDlnaStart(currentPlayer.uuid, sourceId,
                action, SessionManager.getInstance().getSessionId(),
                linkService.getProtocol(), playType, url, manufacturer, modeDesc, modeName);
    }


    public final boolean isMirrorPlayer(BasePlayer player) {
        // Both control classes count as mirror players; a null player gives false.
        return (player instanceof ZenlerenPlayerControl || (player instanceof ZenlerenPlayerControl2));
    }


    public final void reportErrorCode(int code) {
        // Maps upload statuses: 200 to 1, 400 to 2, 406 to 3 and 405 to 4; any other status gives
        // -1. For example 406 is sent as "3" with command 1179655.
        int result = -1;
        switch (code) {
            case 200: {
                result = 1;
                break;
            }
            case 400: {
                result = 2;
                break;
            }
            case 406: {
                result = 3;
                break;
            }
            case 405: {
                result = 4;
                break;
            }
        }
        //上层回调
        if (deviceListener != null) {
            deviceListener.sendCommand(1179655, result + "");
        }

    }


    public final boolean isMirrorDevice(LelinkServiceInfo serviceInfo) {

        if (serviceInfo != null) {

            BaseLinkService deviceInfo = findDevice(serviceInfo);

            if (deviceInfo != null && deviceInfo.getClient() != null) {

                if (deviceInfo.getClient() instanceof DlnaPlayerControl)
                    return true;
                if (isMirrorPlayer(deviceInfo.getClient()))
                    return true;
            }

        }
        return false;
    }


    /**
     * Registered with the event hub in the constructor; it forwards only while callback is
     * non-null.
     */
    public PlayerCallback forwardCallback = new PlayerCallback() {
        @Override
        public void onAdEnd() {
            if (callback != null)
                callback.onAdEnd();
        }

        @Override
        public void onAdBegin(String title, String pic, String desc, String btn, String click) {
            if (callback != null)
                callback.onAdBegin(title, pic, desc, btn, click);
        }
    };

}
