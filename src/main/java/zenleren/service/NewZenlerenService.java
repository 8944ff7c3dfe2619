/*
 * Connects to a cast receiver and keeps the link alive. start reads the host and port from the TXT
 * map of entry 1 in serviceInfo.n() and opens a connection through requestClient.
 * HandshakeCallback then sends a header block followed by a JSON description of the device.
 * ConnectResponseCallback handles the reply on the main thread: it builds the passthrough player,
 * starts ServiceCheckThread and, 200 ms later, a ChannelController whose events feed connect. When
 * the TXT map gives no usable "lelinkport", start connects on the "remote" port, fetchTxtInfo
 * fetches fresh TXT values over HTTP and start runs again, while release tears down the player,
 * poller, handler, connection and channel.
 */
package zenleren.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.cast.base.http.HttpCallback;
import app.cast.base.http.HttpClient;
import app.cast.base.http.HttpRequest;
import app.cast.base.util.CommonUtils;
import app.cast.base.util.ScreenUtils;
import app.loader.Logger;
import app.cast.source.zenleren.callback.ConnectListener;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.picture.AppContext;
import app.picture.ServiceChecker;
import app.im.player.BasePlayer;
import app.im.player.ZenlerenPlayerControl2;
import app.cast.source.zenleren.protocol.ChannelController;
import app.cast.source.zenleren.protocol.MessageSender;
import app.cast.source.zenleren.protocol.RequestBuilder;
import app.cast.source.zenleren.protocol.ResponseCallback;

import java.net.URLEncoder;

import org.json.JSONObject;

public class NewZenlerenService extends BaseLinkService {
    /**
     * Read by ServiceCheckThread on each loop pass and cleared by release, which is what ends that
     * thread's loop.
     */
    public volatile boolean checking;
    public ServiceCheckThread checkThread;
    /**
     * Set true on a successful handshake reply and on each online check; cleared by disconnect,
     * handleConnectError and the offline path of the check thread.
     */
    public boolean connected;
    public String host;
    public String hexMac;
    /**
     * Main-looper handler created by start and set to null by release; postConnect and the delayed
     * channel setup test it for null so that they skip their work after teardown.
     */
    public MainHandler handler;
    /**
     * Read only by handleConnectError, to report a failure when entry 3 or 4 exists; disconnect
     * events go to the inherited listener instead.
     */
    public ConnectListener connectListener;
    /**
     * Created only after a successful handshake reply, so getClient returns null before that and
     * again after release.
     */
    public BasePlayer passthroughChannel;
    /**
     * Stays 0 until start parses a TXT entry, and keeps its last value when fetchTxtInfo runs
     * start again.
     */
    public int port = 0;
    public int requestId = 0;
    /**
     * Entry 1 of serviceInfo.n(); its A() map supplies the ports and its t() supplies the host.
     */
    public com.hpplay.sdk.source.browse.b.b selectedService;
    /**
     * One connection serves both the fallback request and the handshake; release closes it and
     * sets it to null.
     */
    public MessageSender requestClient = new MessageSender();
    /**
     * Shared instance that receives the handshake reply from the single send in HandshakeCallback.
     */
    public ResponseCallback callback = new ConnectResponseCallback();

    /**
     * Runs when requestClient's connection attempt finishes. On "success" it builds and sends the
     * handshake, on any other result it reports error code 0, and results that arrive after stop
     * are dropped.
     */
    class HandshakeCallback implements MessageSender.ConnectCallback {
        HandshakeCallback() {
        }

        @Override
        public void onResult(final String result) {
            if (!NewZenlerenService.this.stopped) {
                if (TextUtils.equals(result, "success")) {
                    // Both stay empty if their try block throws; an empty username still goes into
                    // the JSON, while an empty request suppresses the send below.
                    String username = "";
                    String request = "";
                    try {
                        // A stored user name wins, and the device name is used only when none is
                        // stored; either one is URL-encoded before it becomes the "name" field.
                        username = PreferenceStore.getInstance().getString("key_username");
                        if (TextUtils.isEmpty(username)) {
                            username = URLEncoder.encode(CommonUtils.getDeviceName());
                        } else {
                            username = URLEncoder.encode(username);
                        }
                    } catch (Exception e) {
                        Logger.error("NewZenlerenService", e);
                    }
                    try {
                        int[] size = ScreenUtils.getScreenSize(NewZenlerenService.this.context);
                        String deviceId = SessionManager.getInstance().getDeviceId();
                        JSONObject map = new JSONObject();
                        size = ScreenUtils.getScreenSize(NewZenlerenService.this.context);
                        map.put("zenlerenVer", "HappyCast5,0/500.0");
                        map.put("sdkVer", "3.30.20");
                        map.put("name", username);
                        map.put("cu", SessionManager.getInstance().getUid());
                        map.put("hid", SessionManager.getInstance().getHid());
                        map.put("appID", SessionManager.getInstance().appKey);
                        map.put("sWidth", size[0]);
                        map.put("sHeight", size[1]);
                        try {
                            // A failure in this inner block skips its remaining fields and leaves
                            // hexMac unchanged, but the handshake is still built and sent.
                            map.put("uuid", deviceId);
                            map.put("mac", SessionManager.getInstance().getMac());
                            map.put("appVer", AppContext.getAppVersion(NewZenlerenService.this.context));
                            NewZenlerenService.this.hexMac = "0x" + SessionManager.getInstance().getMac();
                        } catch (Exception e2) {
                            Logger.error("NewZenlerenService", e2);
                        }
                        map.put("OSVer", Build.VERSION.SDK_INT);
                        map.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                        map.put("platform", "100");
                        map.put("sWidth", size[0]);
                        map.put("sHeight", size[1]);
                        map.put("vuuid", PreferenceStore.getInstance().getString("key_uuid"));
                        map.put("vsession", PreferenceStore.getInstance().getString("key_session"));
                        map.put("tid", SessionManager.getInstance().channelId);
                        map.put("uid", SessionManager.getInstance().getUid());
                        map.put("s_oaid", CommonUtils.getOaid(NewZenlerenService.this.context));
                        // The header block carries the session id, uid and request id, and
                        // build(true) returns it as text to which the JSON is appended unchanged.
                        // The content length is the character count of that JSON text, so a body
                        // of {"a":1} gives "7".
                        RequestBuilder rbuilder = new RequestBuilder();
                        rbuilder.begin();
                        rbuilder.addHeaders();
                        rbuilder.setUserAgent("HappyCast5,0/500.0");
                        rbuilder.setContentType("application/json");
                        rbuilder.setSessionId(NewZenlerenService.this.getSessionId());
                        rbuilder.setUid(SessionManager.getInstance().getUid());
                        rbuilder.setRequestId(String.valueOf(NewZenlerenService.this.requestId));
                        rbuilder.setContentLength(String.valueOf(map.toString().length()));
                        request = rbuilder.build(true);
                        request = request + map.toString();
                    } catch (Exception e) {
                        Logger.error("NewZenlerenService", e);
                    }
                    // request stays empty if building the request threw; nothing is sent and no
                    // error is reported in that case.
                    if (!TextUtils.isEmpty(request)) {
                        Logger.info("NewZenlerenService", "--->" + request);
                        // The whole request goes out as a single byte array in the platform
                        // default charset, and the reply reaches ConnectResponseCallback through
                        // callback.
                        NewZenlerenService.this.requestClient.send(NewZenlerenService.this.callback, new byte[][]{request.getBytes()});
                        return;
                    }
                    return;
                }
                // Any result other than "success" takes the generic failure path, because 0 is not
                // one of the three codes that handleConnectError forwards directly.
                NewZenlerenService.this.handleConnectError(0);
            }
        }
    }

    /**
     * Handler bound to the main looper; handleMessage adds nothing, so it serves only for post and
     * postDelayed.
     */
    public class MainHandler extends Handler {
        public MainHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the handshake reply, possibly off the main thread, and moves all of its handling
     * onto the main handler.
     */
    class ConnectResponseCallback implements ResponseCallback {
        ConnectResponseCallback() {
        }

        @Override
        public void onResponse(final String result) {
            if (!NewZenlerenService.this.stopped) {
                try {
                    // If release has already cleared handler, this call throws and the catch below
                    // only logs it; nothing is reported.
                    NewZenlerenService.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no listener set, the reply is ignored entirely: neither success
                            // nor error is acted on.
                            if (NewZenlerenService.this.listener != null) {
                                // A reply counts as success if it is exactly "success" or contains
                                // "200" anywhere, so a status line such as "HTTP/1.1 200 OK"
                                // passes.
                                if (TextUtils.equals(result, "success") || (!TextUtils.isEmpty(result) && result.contains("200"))) {
                                    NewZenlerenService.this.connected = true;
                                    NewZenlerenService.this.passthroughChannel = new ZenlerenPlayerControl2();
                                    Logger.info("NewZenlerenService", "ZenlerenSessionid:" + NewZenlerenService.this.getSessionId());
                                    // The player is tagged with the same session id that was sent
                                    // in the handshake, and then init receives the context,
                                    // selectedService and serviceInfo.
                                    NewZenlerenService.this.passthroughChannel.setUuid(NewZenlerenService.this.getSessionId());
                                    NewZenlerenService.this.passthroughChannel.init(NewZenlerenService.this.context, NewZenlerenService.this.selectedService, NewZenlerenService.this.serviceInfo);
                                    Logger.info("ZenlerenPassthroughChannel", "connect result over  success");
                                    // Polling starts here, 200 ms before ChannelController is
                                    // created and connects.
                                    NewZenlerenService.this.startCheckThread();
                                    // handler becomes null after release, so the delayed
                                    // channel setup is skipped if the service was torn down in the
                                    // meantime.
                                    if (NewZenlerenService.this.handler != null) {
                                        NewZenlerenService.this.handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                NewZenlerenService.this.httpHelper = new ChannelController();
                                                NewZenlerenService.this.httpHelper.setContext(NewZenlerenService.this.context);
                                                NewZenlerenService.this.httpHelper.setConfig(NewZenlerenService.this.config);
                                                // Both connect and disconnect events from the
                                                // channel are sent through postConnect, which posts to
                                                // the main handler, so connect(5, code) always runs
                                                // on the main thread.
                                                NewZenlerenService.this.httpHelper.connect(NewZenlerenService.this.host, NewZenlerenService.this.port, NewZenlerenService.this.getSessionId(), new ConnectListener() {
                                                    @Override
                                                    public void onConnect(LelinkServiceInfo serviceInfo, int errorCode) {
                                                        NewZenlerenService.this.postConnect(errorCode);
                                                    }

                                                    @Override
                                                    public void onDisconnect(LelinkServiceInfo serviceInfo, int event, int extra) {
                                                        // Any disconnect, whatever its event and extra
                                                        // values, is reported as code 0.
                                                        NewZenlerenService.this.postConnect(0);
                                                    }
                                                });
                                                // Until this runs, 200 ms after the reply, the
                                                // player has no callback attached.
                                                NewZenlerenService.this.passthroughChannel.setCallback(NewZenlerenService.this.httpHelper);
                                            }
                                        }, 200);
                                        return;
                                    }
                                    return;
                                }
                                // Any other reply, including an empty one, is treated as a failed
                                // connection.
                                NewZenlerenService.this.handleConnectError(0);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.error("NewZenlerenService", e);
                }
            }
        }
    }

    /**
     * Background poller that startCheckThread starts at most once per service. Its loop depends on
     * checking, serviceInfo, host and port, which it shares with the main thread.
     */
    public class ServiceCheckThread extends Thread {
        public ServiceChecker pinger = new ServiceChecker();
        /**
         * Starts at -1, so the first online check brings it to 0 and logs; after that, one log
         * line appears per 10 online checks.
         */
        public int onlineCount = -1;

        public ServiceCheckThread() {
            setName("serviceCheckZenleren");
        }

        @Override
        public void run() {
            super.run();
            // The loop ends only when checking is cleared by release; interrupting just ends
            // the 3-second sleep early. If serviceInfo is null, the loop spins without sleeping.
            while (NewZenlerenService.this.checking) {
                if (NewZenlerenService.this.serviceInfo != null) {
                    try {
                        // Checks the host and port that the successful handshake used.
                        if (ServiceChecker.isOnline(NewZenlerenService.this.serviceInfo.q(), NewZenlerenService.this.host, NewZenlerenService.this.port)) {
                            NewZenlerenService.this.connected = true;
                            NewZenlerenService.this.offlineCount = 0;
                            this.onlineCount++;
                            if (this.onlineCount % 10 == 0) {
                                Logger.info("NewZenlerenService", "state is online");
                            }
                        } else {
                            // offlineCount is reset when the device is back online, so the disconnect
                            // needs failed checks in a row.
                            if (NewZenlerenService.this.offlineCount > 2) {
                                if (NewZenlerenService.this.listener != null) {
                                    Logger.info("NewZenlerenService", "Zenleren state is offline");
                                    NewZenlerenService.this.serviceInfo.w(false);
                                    final app.sdk.api.ConnectListener offlineListener = NewZenlerenService.this.listener;
                                    final LelinkServiceInfo offlineInfo = NewZenlerenService.this.serviceInfo;
                                    new MainHandler(NewZenlerenService.this.context).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Runs on the main looper, through a handler of its
                                                // own, with the listener and service info taken
                                                // before release clears them and the service's
                                                // handler.
                                                offlineListener.onDisconnect(offlineInfo, 212000, 212001);
                                            } catch (Exception e) {
                                                Logger.error("NewZenlerenService", e);
                                            }
                                        }
                                    });
                                }
                                NewZenlerenService.this.connected = false;
                                // release clears checking, which ends this loop after the
                                // current pass.
                                NewZenlerenService.this.release();
                            }
                            NewZenlerenService.this.offlineCount++;
                        }
                    } catch (Exception e2) {
                        Logger.error("NewZenlerenService", e2);
                    }
                    try {
                        // When release has run on this thread, it has set this thread's own
                        // interrupt flag, so this sleep throws at once, is logged, and the loop
                        // exits because checking is now false.
                        Thread.sleep(3000);
                    } catch (InterruptedException e3) {
                        Logger.error("NewZenlerenService", e3);
                    }
                }
            }
            this.pinger = null;
        }
    }

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }

    @Override
    public BasePlayer getClient() {
        return this.passthroughChannel;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Runs on the first connect and again from fetchTxtInfo, creating a new handler each time.
     * serviceInfo must be set, since n() is called on it without a check. If entry 1 is null,
     * nothing further happens and no error is reported.
     */
    @Override
    public void start() {
        super.start();
        this.handler = new MainHandler(this.context);
        this.selectedService = this.serviceInfo.n().get(1);
        if (this.selectedService != null) {
            this.host = this.selectedService.t();
            String port = null;
            try {
                port = this.selectedService.A().get("lelinkport");
                // Integer.valueOf throws on a missing or non-numeric entry; port then keeps its
                // earlier value, which is 0 on the first call and whatever the previous pass set
                // on a later call.
                this.port = Integer.valueOf(port);
            } catch (Exception e) {
                Logger.error("NewZenlerenService", e);
            }
            // The "lelinkport" entry failed to give a positive port, so the "remote" entry is
            // tried instead; that connection is then used only to fetch the TXT info, which calls
            // start again once "lelinkport" has been filled in.
            if (this.port == 0 || this.port < 1) {
                try {
                    port = this.selectedService.A().get("remote");
                    this.port = Integer.valueOf(port);
                } catch (Exception e2) {
                    Logger.error("NewZenlerenService", e2);
                }
                // On success this does not send the handshake; fetchTxtInfo rewrites the TXT map
                // and calls start again, so the second pass takes the HandshakeCallback path if
                // the fetched port is positive.
                this.requestClient.request(this.host, this.port, new MessageSender.ConnectCallback() {
                    @Override
                    public void onResult(String result) {
                        // Once stopped, the late result is dropped, as in HandshakeCallback.
                        if (NewZenlerenService.this.stopped) {
                            return;
                        }
                        if (TextUtils.equals(result, "success")) {
                            NewZenlerenService.this.fetchTxtInfo();
                        } else {
                            NewZenlerenService.this.handleConnectError(0);
                        }
                    }
                });
                return;
            }
            // A positive "lelinkport" leads straight here, and HandshakeCallback receives the
            // connection result and sends the handshake.
            this.requestClient.request(this.host, this.port, new HandshakeCallback());
        }
    }

    @Override
    public void disconnect() {
        // Cleared before release, so isConnected reads false while the teardown runs.
        this.connected = false;
        release();
    }

    @Override
    public synchronized void release() {
        super.release();
        if (this.passthroughChannel != null) {
            // The callback is detached before stop and release, so those run with no channel
            // controller attached.
            this.passthroughChannel.setCallback(null);
            if (this.passthroughChannel.mirrorStarted) {
                this.passthroughChannel.stop();
            }
            this.passthroughChannel.release();
            this.passthroughChannel = null;
        }
        this.checking = false;
        if (this.checkThread != null) {
            // The checkThread field keeps its thread, so a later startCheckThread call sees it and
            // starts nothing.
            this.checkThread.interrupt();
        }
        if (this.handler != null) {
            // Dropping the pending runnables also cancels the 200 ms channel setup and any queued
            // connect calls.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.requestClient != null) {
            this.requestClient.close();
            // requestClient is set to null and never recreated, so this service cannot be started
            // again after release.
            this.requestClient = null;
        }
        if (this.httpHelper != null) {
            // httpHelper is closed, but the field keeps its reference.
            this.httpHelper.close();
        }
        this.serviceInfo = null;
        this.selectedService = null;
        this.listener = null;
    }

    @Override
    public int getProtocol() {
        // The protocol number this service reports; postConnect passes the same value to connect.
        return 5;
    }

    /**
     * Sets connected to false, then chooses how to report. The three listed codes are forwarded to
     * listener along with 212000, and any other code goes through reportFailure. Every call in
     * this class passes 0, so the second branch is the one those calls reach.
     */
    public final void handleConnectError(int errorCode) {
        this.connected = false;
        if (errorCode == 212014 || errorCode == 212015 || errorCode == 212013) {
            this.listener.onDisconnect(this.serviceInfo, 212000, errorCode);
        } else {
            reportFailure();
            // serviceInfo must still be set here. When entry 3 or 4 exists, the service info is
            // left as it is and only connectListener hears of the failure; only when both are null
            // is it marked with w(false) and the disconnect sent to listener.
            com.hpplay.sdk.source.browse.b.b dlnaInfo = this.serviceInfo.n().get(3);
            com.hpplay.sdk.source.browse.b.b imInfo = this.serviceInfo.n().get(4);
            if (imInfo != null || dlnaInfo != null) {
                if (this.connectListener != null) {
                    this.connectListener.onConnectFailed(212011);
                }
            } else {
                this.serviceInfo.w(false);
                if (this.listener != null) {
                    this.listener.onDisconnect(this.serviceInfo, 212010, 212011);
                }
            }
        }
    }

    /**
     * Does nothing once release has cleared the handler, so late channel events after teardown
     * are dropped.
     */
    private void postConnect(final int pt) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each event becomes a connect call with protocol 5 and the event's code, run
                    // on the main looper.
                    NewZenlerenService.this.connect(5, pt);
                }
            });
        }
    }

    /**
     * Synchronized with release; only the first call creates a thread, so a repeated success reply
     * does not start a second poller.
     */
    public synchronized void startCheckThread() {
        try {
            if (this.checkThread == null) {
                // Set before the thread starts, so a release that comes first is not undone.
                this.checking = true;
                this.checkThread = new ServiceCheckThread();
                this.checkThread.start();
            }
        } catch (Exception e) {
            Logger.error("NewZenlerenService", e);
        }
    }

    /**
     * Fallback step of start: asks the receiver over HTTP for its TXT values on the "remote" port.
     * A response code of 0 is the only one treated as success, and any other code reports error 0.
     * An empty body or a JSON error ends the attempt with no report at all.
     */
    public final void fetchTxtInfo() {
        String url = "http://" + this.selectedService.t() + ":" + this.port + "/www.hpplay.com.cn/tv/app/DnsTxtInfo";
        HttpRequest txtRequest = new HttpRequest(url, null);
        HttpClient.getInstance().execute(txtRequest, new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request) {
                // A response that arrives after release is dropped.
                if (NewZenlerenService.this.stopped) {
                    return;
                }
                HttpRequest.HttpResponse response = request.response;
                int code = response.code;
                if (code == 0) {
                    String body = response.body;
                    if (!TextUtils.isEmpty(body)) {
                        Logger.info("NewZenlerenService", "get local info success  " + body);
                        try {
                            // The body must hold an object "zenleRenTxt" with the fields
                            // "lelinkport", "airplay" and "raop"; if any of them is missing,
                            // getString throws and start is not called again.
                            JSONObject txt = new JSONObject(body).getJSONObject("zenleRenTxt");
                            String port = txt.getString("lelinkport");
                            String airplay = txt.getString("airplay");
                            String raop = txt.getString("raop");
                            // The fetched values go into the same map start reads, so the start
                            // call below picks up the new "lelinkport" instead of falling back to
                            // "remote" again.
                            if (!(NewZenlerenService.this.serviceInfo.n() == null || NewZenlerenService.this.serviceInfo.n().get(1) == null)) {
                                NewZenlerenService.this.serviceInfo.n().get(1).A().put("airplay", airplay);
                                NewZenlerenService.this.serviceInfo.n().get(1).A().put("lelinkport", port);
                                NewZenlerenService.this.serviceInfo.n().get(1).A().put("raop", raop);
                            }
                            // start runs again from the top and replaces the handler, so this
                            // re-entry depends on the port read above being positive, or it loops
                            // through the fallback once more.
                            NewZenlerenService.this.start();
                        } catch (Exception e) {
                            Logger.error("NewZenlerenService", e);
                        }
                    }
                    return;
                }
                Logger.info("NewZenlerenService", "get local info failed");
                NewZenlerenService.this.handleConnectError(0);
            }
        });
    }
}
