/*
 * Runs the IM route of a cast connection. start takes the browse info under key 4 and makes sure
 * the shared event hub is ready. connectImServer then either simulates success after 300 ms for
 * devices whose extras mark phone as "1", or sends a connect request and waits for the receiver's
 * reply. Replies reach playStateCallback, which on st 2 opens the channel through startSessionTask
 * and creates the player session through sendSingleMsg, on st 1 keeps waiting, and otherwise
 * fails. TimeoutHandler, on the main looper, runs the delayed steps and turns message 501 into a
 * failure. Failures go through onSendFailed to the connect listener, and release clears the
 * handler, session, channel and listeners.
 */
package zenleren.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.data.BrowseInfo;

import cast.sdk.base.http.HttpCallback;
import cast.sdk.base.http.HttpRequest;
import cast.sdk.base.util.CommonUtils;
import cast.sdk.source.core.SdkLog.Logger;
import app.imclient.MessageListener;
import sdk.auth.ReportConstants;
import app.session.PreferenceStore;
import cast.sdk.source.core.im.CastEventHub;
import cast.sdk.source.core.link.ChannelController;
import app.im.player.BasePlayer;
import app.im.player.IMPlayerControl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ImLinkService extends BaseLinkService {
    /**
     * Set to the current time just before the connect request is sent; setConnectTime also writes
     * it.
     */
    public long connectTime;
    public BasePlayer session;
    /**
     * True once sendSingleMsg has created a session; isConnected reports it, and disconnect and
     * onSendFailed clear it.
     */
    public boolean connecting = false;
    /**
     * Created in start on the main looper and set to null by release, which is why every callback
     * checks it before use.
     */
    public TimeoutHandler messageHandler;
    /**
     * The IM browse info taken in start; connectImServer and startSessionTask return early once
     * release has set it to null.
     */
    public BrowseInfo device;
    public ConnectListener connectListener;

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public BasePlayer getClient() {
        return session;
    }

    @Override
    public boolean isConnected() {
        return connecting;
    }

    @Override
    public void start() {
        super.start();
        Logger.info("IMLinkService", "start connect IM");
        messageHandler = new TimeoutHandler(context.getMainLooper());
        // Key 4 holds the IM browse info. When it is null, start does nothing more and no connect
        // attempt is made.
        device = (BrowseInfo) serviceInfo.getBrowseInfos().get(4);
        if (device != null) {
            // If the hub is already ready the request goes out at once. Otherwise a one-shot
            // listener waits for the hub's state report, connects on "success", fails with 212011
            // on anything else, and unregisters itself either way.
            if(CastEventHub.getInstance().isReady()) {
                connectImServer();
            }else {
                CastEventHub.getInstance().setMessageListener(new MessageListener(){
                    @Override
                    public void onMessage(long id, String state) {
                        super.onMessage(id, state);
                        Logger.info("IMLinkService", "connect im server state " + state);
                        if ("success".equals(state)) {
                            doConnect(ImLinkService.this);
                        }else {
                            notifyError(ImLinkService.this, 212011);
                        }
                        CastEventHub.getInstance().setMessageListener(null);
                    }
                });
                // The listener is set before the hub is started, so the state report from this
                // start reaches it.
                CastEventHub.getInstance().start();
            }
        }
    }

    @Override
    public void disconnect() {
        connecting = false;
        release();
    }

    @Override
    public synchronized void release() {
        super.release();
        device = null;
        serviceInfo = null;
        CastEventHub.getInstance().setMessageListener(null);
        CastEventHub.getInstance().removeMessageListener(playStateCallback);
        if(messageHandler != null){
            // Passing null drops both queued runnables and the pending 501 timeout.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        listener = null;
        if (session != null) {
            session.release();
            session = null;
        }
        if (httpHelper != null) {
            httpHelper.close();
            httpHelper = null;
        }
    }

    /**
     * Parses each receiver reply as JSON. Queued handler work, including the 20 s timeouts armed
     * in connectImServer, is dropped first. The fe string sets the capability flags, and st
     * chooses the outcome: 2 finishes the connection, 1 means the receiver is still deciding, and
     * any other value fails with a code chosen from std.
     */
    public MessageListener playStateCallback = new MessageListener(){
        @Override
        public void onMessage(long id, String state) {
            super.onMessage(id, state);
            Logger.info("IMLinkService", "msg call play state" + state);
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(state);
                try {
                    String fe = jsonObject.getString("fe");
                    parseFeedback(ImLinkService.this, fe);
                } catch (Exception e) {
                    PreferenceStore.getInstance().putBoolean("key_support_audio", false);
                    PreferenceStore.getInstance().putBoolean("key_support_pic", false);
                    Logger.error("IMLinkService", e);
                }

                // optInt gives 0 for a missing key, so a reply without st falls to the failure
                // branch.
                int st = jsonObject.optInt("st");
                int std = jsonObject.optInt("std");
                int plat = jsonObject.optInt("plat");
                // On st 2 the channel is opened before the session is created, because
                // sendSingleMsg hands the channel to the session. The raw reply is then forwarded
                // to config with type 101 when a config is set.
                if (st == 2) {
                    if (messageHandler != null) {
                        messageHandler.removeMessages(501);
                    }
                    onConnectOk(ImLinkService.this);
                    handleSendSuccess(ImLinkService.this,plat);
                    if (config != null) {
                        config.send(101, jsonObject.toString());
                    }
                } else if (st == 1) {
                    if(listener != null){
                        listener.onEvent(serviceInfo, 212012,0);
                    }
                    if(messageHandler != null){
                        messageHandler.sendEmptyMessageDelayed(501, 15000);
                    }
                } else {
                    if (messageHandler != null) {
                        messageHandler.removeMessages(501);
                    }
                    // Example: st 3 with std 1 gives 212014, std 3 gives 212015, and any other
                    // std, including a missing one read as 0, gives 212013.
                    if (std == 1) {
                        notifyError(ImLinkService.this,212014);
                    } else if (std == 3) {
                        notifyError(ImLinkService.this,212015);
                    } else {
                        notifyError(ImLinkService.this,212013);
                    }
                }
            } catch (Exception e) {
                // A reply that is not valid JSON fails with 212011.
                Logger.error("IMLinkService", e);
                notifyError(ImLinkService.this, 212011);
            }
        }
    };

    /**
     * Two paths. When the extras mark phone as "1", success is simulated after 300 ms with plat 0
     * and no request is sent. Otherwise, and only when the device has a uid, playStateCallback is
     * registered and the request goes out 1.5 s later.
     */
    public final void connectImServer(){
        if(device == null){
            return;
        }
        String phone = (String) device.getExtras().get("phone");
        if (!TextUtils.isEmpty(phone) && phone.equals("1")) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onConnectOk(ImLinkService.this);
                    handleSendSuccess(ImLinkService.this,0);
                }
            }, 300);
        } else {
            if (device.getExtras() != null && !TextUtils.isEmpty(device.getUid())) {
                // Registered before the request is sent, so a reply cannot arrive before anything
                // listens for it.
                CastEventHub.getInstance().addMessageListener(playStateCallback);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectTime = System.currentTimeMillis();
                        // If neither a response nor the receiver's st message removes this message
                        // within 20 s, TimeoutHandler fails with 212014.
                        getHandler(ImLinkService.this).sendEmptyMessageDelayed(501, 20000);    // timeout to 20s
                        String username = "";
                        try {
                            username = PreferenceStore.getInstance().getString("key_username");
                            // The stored username is used, or the device id when none is stored,
                            // URL-encoded either way; if this throws, the empty string is sent.
                            if (TextUtils.isEmpty(username)) {
                                username = URLEncoder.encode(CommonUtils.getDeviceId());
                            } else {
                                username = URLEncoder.encode(username);
                            }
                        } catch (Exception e) {
                            Logger.error("IMLinkService", e);
                        }
                        Logger.info("IMLinkService", "send connect im http request UID " + getDevice(ImLinkService.this).getUid());
                        CastEventHub.getInstance().sendConnectRequest(ReportConstants.baseUrl + "/Connect", username, null, ImLinkService.getDevice(ImLinkService.this).getUid(), getSessionId(), new HttpCallback() {
                            @Override
                            public void onResponse(HttpRequest httpRequest) {
                                Logger.info("IMLinkService", " connect im IP  " + httpRequest.response.text);
                                // A null handler means release already ran, so the response is
                                // ignored.
                                if (messageHandler != null) {
                                    String str = httpRequest.response.text;
                                    // The body is matched by substring. Example: a body containing
                                    // "403" but not "200" fails with 212018, and an empty body or
                                    // one with neither code fails with 212011. Any body containing
                                    // "200" counts as accepted.
                                    if (TextUtils.isEmpty(str) || !str.contains("200")) {
                                        if (!TextUtils.isEmpty(str) && str.contains("403")) {
                                            notifyError(ImLinkService.this, 212018);
                                        } else {
                                            notifyError(ImLinkService.this, 212011);
                                        }
                                    } else {
                                        // When the request is accepted, a fresh 20 s window
                                        // starts, during which the st message from the receiver
                                        // must arrive. The earlier window is dropped first.
                                        getHandler(ImLinkService.this).removeMessages(501);
                                        getHandler(ImLinkService.this).sendEmptyMessageDelayed(501, 20000);    // timeout to 20s
                                    }
                                }
                            }
                        });
                    }
                }, 1500);
            }
        }
    }

    /**
     * Static forwarders that the inner and anonymous classes use to reach instance members; each
     * one only delegates a call or reads or writes one field.
     */
    public static void doConnect(ImLinkService service){
        service.connectImServer();
    }

    public static void parseFeedback(ImLinkService service, String fe){
        service.applyStateFlags(fe);
    }

    public static void handleSendSuccess(ImLinkService service, int plat){
        service.sendSingleMsg(plat);
    }

    public static void onConnectOk(ImLinkService service){
        service.startSessionTask();
    }

    public static ImLinkService.TimeoutHandler getHandler(ImLinkService service){
        return service.messageHandler;
    }

    public static BrowseInfo getDevice(ImLinkService service){
        return service.device;
    }

    public static long setConnectTime(ImLinkService service, long time){
        service.connectTime = time;
        return time;
    }

    /**
     * Runs posted steps and timeouts on the looper given in start. It acts only on message 501,
     * which always fails the connection with 212014.
     */
    public class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (501 == msg.what) {
                notifyError(ImLinkService.this,212014);
            }
        }
    }

    /**
     * Shared failure path: it clears connecting, stops listening for replies, runs resetConnect,
     * then reports the reason to the connect listener if one is set.
     */
    public final void onSendFailed(int reason){
        connecting = false;
        CastEventHub.getInstance().removeMessageListener(playStateCallback);
        Logger.info("IMLinkService", "sendSingleMsg failed type:" + reason);
        resetConnect();
        if(connectListener != null) {
            connectListener.onConnectFailed(reason);
        }
    }

    public static void notifyError(ImLinkService service, int reason){
        service.onSendFailed(reason);
    }

    /**
     * Creates the session once per connection: it runs when connecting is false or the session is
     * missing, then sets connecting. The session takes the channel from startSessionTask as its
     * callback, so both callers run onConnectOk first.
     */
    private void sendSingleMsg(int plat) {
        Logger.info("IMLinkService", "sendSingleMsg success " + plat);
        if(!connecting || session == null){
            connecting = true;
            session = new IMPlayerControl();
            session.setUuid(getSessionId());
            session.setCallback(httpHelper);
            session.init(context, device, serviceInfo);
            // Protocol 4 matches getProtocol and the browse-info key used in start.
            connect(4,plat);
        }
    }

    public final void startSessionTask(){
        // The channel is not opened once the service is stopped or the device has been cleared,
        // nor a second time while one is open.
        if (device == null || stopped || httpHelper != null) {
            return;
        }
        httpHelper = new ChannelController();
        httpHelper.init(context);
        httpHelper.setConfig(config);
        // The channel connects with the session id to the extras' "u" value when it is present,
        // and to the device uid otherwise.
        if (!TextUtils.isEmpty((CharSequence) device.getExtras().get("u"))) {
            httpHelper.connect(getSessionId(), (String) device.getExtras().get("u"));
        } else {
            httpHelper.connect(getSessionId(), device.getUid());
        }
    }

    @Override
    public int getProtocol() {
        return 4;
    }

    /**
     * Only the first two characters are read: index 0 sets audio support and index 1 sets picture
     * support, each true only for the character '1'. Example: "10" stores audio true and picture
     * false; "1" sets only audio and leaves picture unchanged; an empty or null string changes
     * nothing.
     */
    public final void applyStateFlags(String fe){
        if (!TextUtils.isEmpty(fe)) {
            char[] value = fe.toCharArray();
            for (int index = 0; index < value.length; index++) {
                char flag = value[index];
                boolean boolValue = flag == 0x31 ? true : false;
                if (index == 0) {
                    PreferenceStore.getInstance().putBoolean("key_support_audio", boolValue);
                    continue;
                }
                if (index == 1) {
                    PreferenceStore.getInstance().putBoolean("key_support_pic", boolValue);
                    break;
                }
            }
        }
    }
}
