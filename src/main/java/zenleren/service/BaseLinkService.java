/*
 * Runs one connection attempt to a device: start opens a session, a subclass calls connect once
 * its channel works, and release ends it. start sets startTime and sessionId and reports status 1.
 * connect copies serviceInfo into connectedInfo, makes a new connectId, reports again, registers
 * this object in ZenlerenServicePool and tells the listener. reportStatus turns getProtocol into
 * the way and protocol codes sent to ReportManager, with the connect time counted from start.
 * release sets stopped and removes the object from the pool by connectId, and connect does nothing
 * while stopped is set.
 */
package zenleren.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.channel.ChannelController;
import app.im.player.BasePlayer;
import app.loader.DeviceIdProvider;
import app.loader.Logger;
import app.sdk.api.CommandSender;
import zenleren.manager.ZenlerenDeviceManager;
import sdk.auth.ReportManager;

import java.util.Map;
import java.util.UUID;

/**
 * Subclasses supply the protocol number, the device info, the player and the failure listener, and
 * they read and write the public fields directly.
 */
public abstract class BaseLinkService {
    public LelinkServiceInfo serviceInfo;
    public LelinkServiceInfo connectedInfo;
    public ChannelController httpHelper;
    public Context context;
    public boolean stopped;
    public CommandSender config;
    public app.sdk.api.ConnectListener listener;
    /**
     * Starting delay in seconds for a subclass's periodic liveness check; DlnaLinkService changes
     * it after each probe.
     */
    public int checkSeconds = 10;
    public int checkInterval;
    public int offlineCount = 0;
    /**
     * Set in start; reportStatus subtracts it from the current time to get the connect time.
     */
    public long startTime;
    /**
     * Made anew on each start, and passed with every report.
     */
    public String sessionId;
    /**
     * Made anew on each connect; the pool's removeService matches entries only by this id.
     */
    public String connectId;

    /**
     * Copies six scalar values and every entry of n() into a new LelinkServiceInfo, keyed by each
     * entry's x(); the entry objects themselves are handed to D. An exception is logged and leaves
     * connectedInfo partly filled.
     */
    public void copyServiceInfo() {
        try {
            if (serviceInfo != null) {
                connectedInfo = new LelinkServiceInfo();
                connectedInfo.z(serviceInfo.q());
                connectedInfo.x(serviceInfo.o());
                connectedInfo.B(serviceInfo.r());
                connectedInfo.y(serviceInfo.p());
                connectedInfo.w(serviceInfo.u());
                connectedInfo.C(serviceInfo.t());

                if (serviceInfo.n() != null) {
                    for (int i : serviceInfo.n().keySet()) {
                        connectedInfo.D(serviceInfo.n().get(i).x(), serviceInfo.n().get(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("IZenlerenService", e);
        }
    }

    /**
     * Sends status 0 with the same type that connect uses for its success report: 401 for
     * ImLinkService, 6 for any other subclass.
     */
    public void reportFailure() {
        reportStatus(0, null, this instanceof ImLinkService ? 401 : 6);
    }


    /**
     * 获取当前连接类型
     * <pre>
     *     1 ZENLEREN;
     *     3 DLNA;
     *     4 INTERNET;
     *     5 NEW_ZENLEREN;
     * </pre>
     */
    public abstract int getProtocol();

    public abstract void disconnect();


    public String getSessionId() {
        return sessionId;
    }

    public String getConnectId() {
        return connectId;
    }

    public void connect(int type) {
        connect(type, 0);
    }

    /**
     * The connectId is set before addService, so a later release can find this exact entry in the
     * pool. The listener sees w(true) on the info before onConnect, and an exception thrown by the
     * listener is only logged.
     */
    public void connect(int type, int pt) {
        if (serviceInfo != null && !stopped) {
            copyServiceInfo();
            connectId = UUID.randomUUID().toString();
            reportStatus(1, null, this instanceof ImLinkService ? 401 : 6);
            LelinkServiceInfo service = getServiceInfo();
            if (service != null && !TextUtils.isEmpty(service.t())) {
                // Only info whose t() is non-empty goes to the device manager.
                ZenlerenDeviceManager.getInstance().addDevices(getServiceInfo());
                Logger.i("IZenlerenService", "connect device uid:" + service.t() + " -> appId: " + service.m());
            } else {
                Logger.i("IZenlerenService", "connectSuccess not upload to clod,becase uid is null");
            }
            // addService may first release and remove an older pool entry for the same device.
            ZenlerenServicePool.getInstance().addService(this);
            setPt(pt);
            if (this.getServiceInfo() != null) {
                if (listener != null) {
                    try {
                        this.getServiceInfo().w(true);
                        listener.onConnect(getServiceInfo(), type);
                    } catch (Exception e) {
                        Logger.d("IZenlerenService", e);
                    }
                }
            }
        }

    }

    /**
     * Only NewZenlerenService writes anything here. It puts a platform name under "pt" in the A()
     * map of entry 1: pt 103 gives "pc", while 0, which connect(int) passes, or any other unlisted
     * code gives "android". If entry 1 is missing, the call on it throws inside the try and the
     * exception is only logged.
     */
    public final void setPt(int pt) {
        try {
            LelinkServiceInfo info = getServiceInfo();
            if(info == null){
                return;
            }
            if (this instanceof NewZenlerenService) {
                String platform = "android";
                switch (pt) {
                    case 101:
                        platform = "ios";
                        break;
                    case 102:
                        platform = "Mac Os";
                        break;
                    case 103:
                        platform = "pc";
                        break;
                    case 104:
                        platform = "h5";
                        break;
                    case 106:
                        platform = "linux";
                        break;

                }

                Map<Integer, com.hpplay.sdk.source.browse.b.b> map = info.n();
                if (map == null || map.size() <= 0) {
                    return;
                }
                com.hpplay.sdk.source.browse.b.b mapInfo = map.get(1);
                Map<String, String> serviceMap = mapInfo.A();
                if (serviceMap != null) {
                    serviceMap.put("pt", platform);
                }
            }
        } catch (Exception e) {
            Logger.d("IZenlerenService", e);
        }
    }

    /**
     * Protocols 1, 5 and 3 report way 3 with their own number; any other value, for example 4,
     * reports way 408 with protocol 4. No report is sent while serviceInfo is null, as it is after
     * DlnaLinkService.release.
     */
    public final void reportStatus(int status, String url, int type) {
        long connectTime = System.currentTimeMillis() - startTime;
        int protocol = 4;
        int way = 408;
        if (getProtocol() == 1) {
            way = 3;
            protocol = 1;
        } else if (getProtocol() == 5) {
            way = 3;
            protocol = 5;
        } else if (getProtocol() == 3) {
            way = 3;
            protocol = 3;
        }
        Logger.i("IZenlerenService", "connect complete status " + status + " protocl " + protocol + " connect time -- > " + connectTime);
        if (serviceInfo != null) {
            ReportManager.getInstance().reportConnect(way, protocol, type, connectTime, sessionId, serviceInfo.o(), serviceInfo.t(), status, url);
        }
    }

    public abstract LelinkServiceInfo getServiceInfo();

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void setConnectListener(ConnectListener connectListener);

    public abstract BasePlayer getClient();

    public abstract boolean isConnected();

    public void setListener(app.sdk.api.ConnectListener listener) {
        this.listener = listener;
    }

    /**
     * The config is forwarded only to a helper that already exists.
     */
    public void setConfig(CommandSender config) {
        this.config = config;
        if (httpHelper != null) {
            httpHelper.setConfig(config);
        }
    }

    public void setServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Clears stopped, so connect works again on this instance. Subclasses call this first so that
     * sessionId and startTime exist before their own connect work.
     */
    public void start() {
        this.stopped = false;

        startTime = System.currentTimeMillis();
        sessionId = DeviceIdProvider.createSessionId();
        Logger.i("IZenlerenService", "sessionId -- >" + sessionId);
        reportStatus(1, null, 1);
    }

    /**
     * A service released before connect has a null connectId, which matches no pool entry because
     * connect sets the id before addService.
     */
    public void release() {
        stopped = true;
        ZenlerenServicePool.getInstance().removeService(this);
    }

    /**
     * LinkServiceController implements this to fall back to another protocol or to report the
     * error.
     */
    public interface ConnectListener {
        void onConnectFailed(int errorCode);
    }
}
