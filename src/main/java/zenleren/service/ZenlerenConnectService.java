/*
 * Runs the direct route over a socket to the receiver. start reads the browse info under key 1,
 * with its channel string, IP and airplay port, connects through MessageSender and, on success,
 * sends a handshake built with DidlBuilder. The reply reaches responseCallback, which on the main
 * looper creates the player session, calls connect(1) and starts liveness checking. The channel
 * string decides how liveness is checked: either a ZenlerenCheckThread polls reachability, or
 * FeedbackHandler sends heartbeats that each reply re-arms. Both mechanisms call release after
 * enough failures in a row, which stops the thread, clears the handler and closes the client.
 */
package zenleren.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.data.BrowseInfo;

import cast.sdk.base.util.CommonUtils;
import cast.sdk.source.core.SdkLog.Logger;
import app.picture.ServiceChecker;
import app.session.PreferenceStore;
import app.session.SessionManager;
import cast.sdk.source.core.link.DidlBuilder;
import cast.sdk.source.core.link.MessageSender;
import cast.sdk.source.core.link.ResponseCallback;
import app.im.player.BasePlayer;
import app.im.player.ZenlerenPlayerControl;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Direct Zenleren route. It uses the browse info under key 1, reports protocol 1, and connects to
 * the receiver's airplay port.
 */
public class ZenlerenConnectService extends BaseLinkService {
    /**
     * The extras' "channel" value; startStateCheck uses it to choose between the polling thread
     * and heartbeats.
     */
    public String channel;
    /**
     * Set by responseCallback and by successful polls, and cleared by failures, heartbeats that
     * fail and disconnect; isConnected reports it.
     */
    public boolean connected;
    /**
     * Created in the constructor and closed and set to null by release; FeedbackHandler stops
     * sending once it is null.
     */
    public MessageSender client;
    /**
     * Read by the check thread and written by release on other threads, hence volatile; clearing
     * it ends the polling loop.
     */
    public volatile boolean checkRunning = false;
    public ConnectListener errorListener;
    /**
     * Runs on the main looper and carries message 10, each of which triggers one heartbeat.
     */
    public FeedbackHandler feedbackHandler;
    public BrowseInfo device;
    /**
     * Parsed from the extras in start; it stays 0 when the value is missing or not a number, which
     * makes start fail at once.
     */
    public int airplayPort = 0;
    public String deviceIp;
    public BasePlayer session;
    public ZenlerenCheckThread checkThread;

    /**
     * Receives the handshake reply on the sender's thread and moves the handling to the main
     * looper. Example: "success" or any text containing "200" counts as accepted; null, empty or
     * other text fails through onConnectFailure. On acceptance the session is created, tagged with
     * the session id, initialised and connected with protocol 1 before the checks start.
     */
    public ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(final String data) {
            if (stopped) {
                return;
            }
            // The try also covers a handler already set to null by release.
            try {
                getHandler(ZenlerenConnectService.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener means release already ran, so the reply is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (!TextUtils.equals(data, "success") && (TextUtils.isEmpty(data) || !data.contains("200"))) {
                            failConnect(ZenlerenConnectService.this);
                            return;
                        }
                        setConnected(ZenlerenConnectService.this, true);
                        session = setSession(ZenlerenConnectService.this, new ZenlerenPlayerControl());
                        Logger.info("ZenlerenServiceConnect", "ZenlerenSessionid:" + getSessionId());
                        getLinkSession(ZenlerenConnectService.this).setUuid(getSessionId());
                        session.init(context, getDevice(ZenlerenConnectService.this), serviceInfo);
                        connect(1);
                        Logger.info("ZenlerenServiceConnect", "connect result over  success");
                        launchStateCheck(ZenlerenConnectService.this);
                    }
                });
            } catch (Exception e) {
                Logger.error("ZenlerenServiceConnect", e);
            }
        }
    };

    /**
     * Static accessors that the inner and anonymous classes use; each one only reads or writes one
     * field or forwards one call, and the setters return the value they stored.
     */
    public static BasePlayer getLinkSession(ZenlerenConnectService service){
        return service.session;
    }

    public static BasePlayer setSession(ZenlerenConnectService service, BasePlayer session){
        service.session = session;
        return service.session;
    }

    public static BrowseInfo getDevice(ZenlerenConnectService service){
        return service.device;
    }

    public static String getDeviceIp(ZenlerenConnectService service){
        return service.deviceIp;
    }

    public static FeedbackHandler getHandler(ZenlerenConnectService service){
        return service.feedbackHandler;
    }

    public static boolean setConnected(ZenlerenConnectService service, boolean connected){
        service.connected = connected;
        return service.connected;
    }

    public static MessageSender getClient(ZenlerenConnectService service){
        return service.client;
    }

    public static int getAirplayPort(ZenlerenConnectService service){
        return service.airplayPort;
    }

    public static void failConnect(ZenlerenConnectService service){
        service.onConnectFailure();
    }

    public static ResponseCallback getResponseCallback(ZenlerenConnectService service){
        return service.responseCallback;
    }

    public static void launchStateCheck(ZenlerenConnectService service){
        service.startStateCheck();
    }

    public static boolean isCheckRunning(ZenlerenConnectService service){
        return service.checkRunning;
    }

    public static boolean setCheckRunning(ZenlerenConnectService service, boolean running){
        service.checkRunning = running;
        return service.checkRunning;
    }

    /**
     * Example: a channel of "5.0.1" or "3.2" starts the polling thread. A null or empty channel,
     * or one such as "2.0", instead queues heartbeat message 10 after 1 s, and FeedbackHandler
     * then keeps re-arming itself.
     */
    public final void startStateCheck(){
        if (TextUtils.isEmpty(channel) || (!channel.contains("5.0") && !channel.contains("3."))) {
            if (feedbackHandler != null) {
                feedbackHandler.sendEmptyMessageDelayed(10, 1000L);
            }
            return;
        }
        // At most one check thread is started per service. The flag is set before the thread
        // starts, so a release that comes first is not undone.
        if (checkThread == null) {
            setCheckRunning(ZenlerenConnectService.this, true);
            checkThread = new ZenlerenCheckThread();
            checkThread.start();
        }
    }

    /**
     * After resetConnect, the failure is reported in one of two ways. When the device also has
     * browse info under key 3 or 4, the connect listener gets 212011. Otherwise the device is
     * marked offline and the service listener gets event 212010 with 212011. connected is cleared
     * in both cases.
     */
    public final void onConnectFailure(){
        resetConnect();
        BrowseInfo imInfo = (BrowseInfo) serviceInfo.getBrowseInfos().get(4);
        BrowseInfo dlnaInfo = (BrowseInfo) serviceInfo.getBrowseInfos().get(3);
        if (dlnaInfo != null || imInfo != null) {
            if (errorListener != null) {
                errorListener.onConnectFailed(212011);
            }
        } else {
            serviceInfo.setOnline(false);
            if(listener != null) {
                listener.onEvent(serviceInfo, 212010,212011);
            }
        }
        connected = false;
    }

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        errorListener = listener;
    }

    @Override
    public BasePlayer getClient() {
        return session;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * The client is made here rather than in start, so it exists before the first start and
     * release is the only place that closes it.
     */
    public ZenlerenConnectService() {
        super();
        client = new MessageSender();
    }

    @Override
    public void start() {
        super.start();
        device = (BrowseInfo) serviceInfo.getBrowseInfos().get(1);
        if (device != null) {
            channel = (String) device.getExtras().get("channel");
            deviceIp = device.getIp();
            try {
                // Integer.valueOf throws on a missing or non-numeric value; the catch keeps the
                // earlier port value, which is 0 on a first start.
                airplayPort = Integer.valueOf((String) device.getExtras().get("airplay"));
            } catch (Exception e) {
                Logger.error("ZenlerenServiceConnect", e);
            }
            // Created once and reused across starts until release sets it to null.
            if (feedbackHandler == null) {
                feedbackHandler = new FeedbackHandler(context, this);
            }
            // Any port below 1 fails before a socket is tried.
            if (airplayPort == 0 || airplayPort < 1) {
                Logger.info("ZenlerenServiceConnect", "connect airplay port is unuse");
                onConnectFailure();
                return;
            }
            // The socket result arrives through onResult; only "success" goes on to the handshake,
            // and any result after stop is dropped.
            client.requestConnect(deviceIp, airplayPort, new MessageSender.ConnectCallback() {
                @Override
                public void onResult(String result) {
                    if (stopped) {
                        return;
                    }
                    if (!TextUtils.equals(result, "success")) {
                        failConnect(ZenlerenConnectService.this);
                        return;
                    }
                    // The device id and the username are fetched inside their own try blocks; on
                    // an exception each stays empty and the handshake is still sent. The username
                    // falls back to the device id in the same way as on the IM route.
                    String deviceId = "";
                    try {
                        deviceId = SessionManager.getInstance().getDeviceId();
                    } catch (Exception e) {
                        Logger.error("ZenlerenServiceConnect", e);
                    }
                    String username = "";
                    try {
                        username = PreferenceStore.getInstance().getString("key_username");
                        if (TextUtils.isEmpty(username)) {
                            username = URLEncoder.encode(CommonUtils.getDeviceId());
                        } else {
                            username = URLEncoder.encode(username);
                        }
                    } catch (Exception e) {
                        Logger.error("ZenlerenServiceConnect", e);
                    }
                    // The handshake carries the hid, username, app key, device id, uid, protocol
                    // string and session id, and its reply goes to responseCallback.
                    DidlBuilder didlBuilder = new DidlBuilder();
                    didlBuilder.begin();
                    didlBuilder.addCommonHeaders();
                    didlBuilder.setIdentifier(SessionManager.getInstance().getHid());
                    didlBuilder.setFlag("0");
                    didlBuilder.setUsername(username);
                    didlBuilder.setAppKey(SessionManager.getInstance().appKey);
                    didlBuilder.setType("1");
                    didlBuilder.setVersion("3.30.20");
                    didlBuilder.setDeviceId(deviceId);
                    didlBuilder.setUid(SessionManager.getInstance().getUid());
                    didlBuilder.setProtocol("HappyCast3,1");
                    didlBuilder.setSessionId(getSessionId());
                    byte[] handshake = didlBuilder.encode(true);
                    Logger.info("ZenlerenServiceConnect", "--->" + handshake);
                    getClient(ZenlerenConnectService.this).sendMessage(getResponseCallback(ZenlerenConnectService.this), new byte[][]{handshake});
                }
            });
        }
    }

    @Override
    public void disconnect() {
        connected = false;
        release();
    }

    @Override
    public synchronized void release() {
        super.release();
        Logger.info("ZenlerenServiceConnect", "stopTask service");
        setCheckRunning(ZenlerenConnectService.this, false);
        if (checkThread != null) {
            checkThread.interrupt();
        }
        if (feedbackHandler != null) {
            feedbackHandler.removeCallbacksAndMessages(null);
            feedbackHandler = null;
        }
        if (session != null) {
            session.release();
            session = null;
        }
        serviceInfo = null;
        device = null;
        listener = null;
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    /**
     * Polls receiver reachability until checkRunning is cleared. It reads serviceInfo freshly on
     * each pass because release sets it to null.
     */
    public class ZenlerenCheckThread extends Thread {
        public ServiceChecker checker;
        /**
         * Starts at -1, so the first success brings it to 0 and logs "online"; after that every
         * tenth success logs.
         */
        public int onlineCount = -1;

        public ZenlerenCheckThread() {
            super();
            setName("serviceCheckZenleren");
            checker = new ServiceChecker();
        }

        @Override
        public void run() {
            super.run();
            while (isCheckRunning(ZenlerenConnectService.this)) {
                // Copied to a local so the call below uses one reference even if release sets the
                // field to null meanwhile.
                LelinkServiceInfo info = serviceInfo;
                if (info != null) {
                    try {
                        boolean result = ServiceChecker.checkOnline(info.getUid(),
                                getDeviceIp(ZenlerenConnectService.this), getAirplayPort(ZenlerenConnectService.this));
                        if (result) {
                            // On success the wait grows by 1 s per poll, since the interval is
                            // checkSeconds seconds. After the count passes 25 it drops back to 10,
                            // so the waits cycle from 26 s down to 11 s.
                            checkInterval = checkSeconds * 1000;
                            if (checkSeconds > 25) {
                                checkSeconds = 10;
                            }
                            checkSeconds += 1;
                            connected = true;
                            offlineCount = 0;
                            onlineCount++;
                            if (onlineCount % 10 == 0) {
                                Logger.info("ZenlerenServiceConnect", "state is online");
                            }
                        } else {
                            // On failure, polling speeds up to every 5 s. After more than 15
                            // failures in a row the device is marked offline and the service
                            // tears itself down.
                            checkSeconds = 5;
                            checkInterval = 5 * 1000;
                            offlineCount++;
                            // Example: with 5 s waits, the sixteenth failure in a row, about 75 s
                            // after the first, triggers teardown.
                            if (offlineCount > 15) {
                                if (listener != null) {
                                    Logger.info("ZenlerenServiceConnect", "Zenleren state is offline");
                                    serviceInfo.setOnline(false);
                                    listener.onEvent(serviceInfo, 212000,212001);
                                }
                                connected = false;
                                release();
                            }
                        }
                    } catch (Exception e) {
                        // An exception from the check is logged, and the loop sleeps for the
                        // interval it already had.
                        Logger.error("ZenlerenServiceConnect", e);
                    }
                    try {
                        Thread.sleep(checkInterval);
                    } catch (InterruptedException e) {
                        Logger.error("ZenlerenServiceConnect", e);
                    }
                }
            }
            // Reached only after checkRunning is cleared.
            checker = null;
        }
    }

    /**
     * Sends one heartbeat for each message it receives; only message 10 is ever queued to it. It
     * holds the service weakly and skips sending once the client is closed.
     */
    public class FeedbackHandler extends Handler {
        public WeakReference<ZenlerenConnectService> owner;

        public FeedbackHandler(Context context, ZenlerenConnectService service) {
            super(context.getMainLooper());
            owner = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ZenlerenConnectService service = owner.get();
            if (service != null && getClient(service) != null) {
                // The heartbeat carries the protocol string, the mac prefixed with "0x" as
                // identifier, and the session id.
                DidlBuilder builder = new DidlBuilder();
                builder.beginHeartbeat();
                builder.addCommonHeaders();
                builder.setProtocol("HappyCast3,1");
                builder.setIdentifier("0x" + SessionManager.getInstance().getMac());
                builder.setSessionId(getSessionId());
                builder.setFlag("0");
                byte[] heartbeat = builder.encode(true);
                getClient(service).sendMessage(new ResponseCallback() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            if (stopped) {
                                return;
                            }
                            Logger.info("ZenlerenServiceConnect", "feedback call back :" + content);
                            // On a "200" reply the next heartbeat is scheduled 10 s later. The
                            // message is removed first so that only one heartbeat stays queued.
                            // A null reply counts as a failed heartbeat.
                            if (content != null && content.contains("200")) {
                                // Reset on each good reply, so only failures in a row count toward
                                // the limit.
                                offlineCount = 0;
                                if (getHandler(ZenlerenConnectService.this) != null) {
                                    getHandler(ZenlerenConnectService.this).removeMessages(10);
                                    getHandler(ZenlerenConnectService.this).sendEmptyMessageDelayed(10, 10000L);
                                }
                            } else {
                                // Failed heartbeats retry every 5 s. After more than 5 failures
                                // in a row the device is marked offline and release runs.
                                offlineCount++;
                                // connected is cleared on the first failed heartbeat, well before
                                // the offline limit.
                                connected = false;
                                // Example: at 5 s spacing, the sixth failure in a row, about 25 s
                                // after the first, lands here; the queued heartbeat is removed so
                                // none follows the release.
                                if (offlineCount > 5 && serviceInfo != null) {
                                    serviceInfo.setOnline(false);
                                    listener.onEvent(serviceInfo, 212000,212001);
                                    if (getHandler(ZenlerenConnectService.this) != null) {
                                        getHandler(ZenlerenConnectService.this).removeMessages(10);
                                    }
                                    release();
                                    return;
                                }
                                if (getHandler(ZenlerenConnectService.this) != null) {
                                    getHandler(ZenlerenConnectService.this).sendEmptyMessageDelayed(10, 5000L);
                                }

                            }
                        } catch (Exception e) {
                            Logger.error("ZenlerenServiceConnect", e);
                        }
                    }
                }, new byte[][]{heartbeat});
            }
        }
    }
}
