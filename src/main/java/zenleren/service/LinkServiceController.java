/*
 * Picks a connection protocol for one device from serviceInfo.n(), runs the matching
 * BaseLinkService and falls back to another protocol when it fails. Callers set serviceInfo,
 * dataListener and statusListener, then call refreshServices. selectProtocol prefers entry 1, as
 * type 1 or 5 depending on its vv value, then DLNA entry 3, then internet entry 4, and connect
 * builds the service for linkType. Failure callbacks move down the same order, and notifyError
 * reports to statusListener when no protocol is left. A Handler on the main looper repeats the
 * selection in case entry 1 appears later.
 */
package zenleren.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.loader.Logger;
import app.sdk.api.CommandSender;
import app.sdk.api.ConnectListener;

import java.util.Map;

public class LinkServiceController {

    private static final String TAG = "LinkServiceController";
    public Context context;
    public Map<Integer, com.hpplay.sdk.source.browse.b.b> serviceMap;
    public LelinkServiceInfo serviceInfo;
    public com.hpplay.sdk.source.browse.b.b currentService;

    /**
     * Holds 1, 3, 4 or 5, the same values as getProtocol. It stays 0 until selectProtocol finds an
     * entry, and connect does nothing for 0.
     */
    public int linkType;
    public Handler handler;
    public CommandSender dataListener;
    public ConnectListener statusListener;

    /**
     * 初始化
     */
    public LinkServiceController(Context context) {
        this.context = context;
        // Only message 10 is ever sent. It selects again only if entry 1 now exists, so a retry
        // never switches to DLNA or internet.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (serviceMap != null) {
                    if (serviceMap.get(1) != null) {
                        selectProtocol();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 刷新服务
     */
    public void refreshServices() {
        // serviceInfo must be set first. Any pending retry is dropped before a new one is queued,
        // so retries don't pile up. Without entry 1 the code connects now with DLNA or internet
        // and still checks again after 3 s, when entry 1 may have appeared.
        serviceMap = serviceInfo.n();
        if (serviceMap != null) {
            currentService = serviceMap.get(1);
            /* 3000ms 后重刷 */
            handler.removeMessages(10);
            if (currentService == null) {
                handler.sendEmptyMessageDelayed(10, 3000);
            }
            selectProtocol();
        }
    }

    public void onStatusChanged(int status) {
    }

    public void setStatusListener(ConnectListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setDataListener(CommandSender dataListener) {
        this.dataListener = dataListener;
    }

    public void setServiceInfo(LelinkServiceInfo service) {
        this.serviceInfo = service;
    }

    /**
     * Example: entry 1 with vv "2" gives 5, and entry 1 with vv "1" or no vv gives 1. With no
     * entry 1, entry 3 gives 3. connect runs even when no entry matched, using the linkType left
     * from before.
     */
    public void selectProtocol() {
        if (serviceMap != null) {
            currentService = serviceMap.get(1);
            if (currentService != null) {
                /* vv 字段为"2"时，使用新协议投屏 */
                String vv = currentService.A().get("vv");
                if (!TextUtils.isEmpty(vv) && TextUtils.equals(vv, "2")) {
                    linkType = 5;
                } else {
                    linkType = 1;
                }
            } else {
                currentService = serviceMap.get(3);
                if (currentService != null) {
                    linkType = 3;
                } else {
                    currentService = serviceMap.get(4);
                    if (currentService != null) {
                        linkType = 4;
                    }
                }
            }
        }
        connect();
    }

    /**
     * Marks the info with w(false). Codes 212013, 212014 and 212015 go out with 212000 and any
     * other code with 212010; for example DLNA's 212011 becomes onDisconnect(serviceInfo, 212010,
     * 212011).
     */
    public final void notifyError(int errCode) {

        if (serviceInfo != null) {
            serviceInfo.w(false);
        }

        if (errCode == 212013 || errCode == 212015 || errCode == 212014) {

            if (statusListener != null) {
                statusListener.onDisconnect(serviceInfo, 212000, errCode);
            }
        } else if (statusListener != null) {
            statusListener.onDisconnect(serviceInfo, 212010, errCode);
        }
    }

    /**
     * currentService must be non-null here for the log line; selectProtocol or a fallback callback
     * sets it before each call.
     */
    public void connect() {
        if (linkType == 1) {
            Logger.i(TAG, "connect name:" + currentService.q() + " type:LINK_TYPE_ZENLEREN");
            connectZenleren();
        } else if (linkType == 3) {
            Logger.i(TAG, "connect name:" + currentService.q() + " type:LINK_TYPE_DLNA");
            connectDlna();
        } else if (linkType == 4) {
            Logger.i(TAG, "connect name:" + currentService.q() + " type:LINK_TYPE_INTERNET");

            connectInternet();

        } else if (linkType == 5) {
            Logger.i(TAG, "connect name:" + currentService.q() + " type:LINK_TYPE_NEW_ZENLEREN");
            connectNewZenleren();
        }
    }

    /**
     * Internet is last in the order, so its failure goes straight to notifyError. The setters run
     * before start because start and its callbacks read the values they set.
     */
    public void connectInternet() {
        BaseLinkService internetService = new ImLinkService();
        internetService.setServiceInfo(serviceInfo);
        internetService.setContext(context);
        internetService.setConfig(dataListener);
        internetService.setConnectListener(new BaseLinkService.ConnectListener() {
            @Override
            public void onConnectFailed(int errorCode) {
                Logger.i(TAG, "im onConnectFailed im connect failed ");
                notifyError(errorCode);

            }
        });
        internetService.setListener(statusListener);
        internetService.start();

    }

    public final void connectNewZenleren() {
        BaseLinkService zenlerenConnectService = new NewZenlerenService();
        zenlerenConnectService.setServiceInfo(serviceInfo);
        zenlerenConnectService.setContext(context);
        zenlerenConnectService.setListener(statusListener);
        zenlerenConnectService.setConfig(dataListener);
        zenlerenConnectService.setConnectListener(new BaseLinkService.ConnectListener() {
            @Override
            public void onConnectFailed(int errorCode) {

                // For these three codes the new protocol neither falls back nor reports the error
                // here.
                if (errorCode == 212013
                        || errorCode == 212015
                        || errorCode == 212014) {
                    return;
                }

                // Falls back to DLNA first, then to internet.
                currentService = serviceMap.get(3);

                if (currentService != null) {
                    linkType = 3;
                    connect();
                } else {
                    currentService = serviceMap.get(4);
                    if (currentService != null) {
                        linkType = 4;
                        connect();
                    } else {
                        notifyError(errorCode);
                    }
                }


            }
        });
        zenlerenConnectService.start();
    }

    /**
     * Unlike connectNewZenleren, every error code leads to a fallback.
     */
    public final void connectZenleren() {
        BaseLinkService zenlerenConnectService = new ZenlerenConnectService();
        zenlerenConnectService.setServiceInfo(serviceInfo);
        zenlerenConnectService.setContext(context);
        zenlerenConnectService.setListener(statusListener);
        zenlerenConnectService.setConnectListener(new BaseLinkService.ConnectListener() {
            @Override
            public void onConnectFailed(int errCode) {
                currentService = serviceMap.get(3);

                if (currentService != null) {
                    linkType = 3;
                    connect();
                } else {
                    currentService = serviceMap.get(4);
                    if (currentService != null) {
                        linkType = 4;
                        connect();
                    } else {
                        notifyError(errCode);
                    }
                }

            }
        });
        zenlerenConnectService.start();
    }

    public final void connectDlna() {
        BaseLinkService linkService = new DlnaLinkService();
        linkService.setContext(context);
        linkService.setServiceInfo(serviceInfo);
        linkService.setConnectListener(new BaseLinkService.ConnectListener() {
            @Override
            public void onConnectFailed(int errorCode) {
                // DLNA falls back only to internet, because it comes after Zenleren in the priority
                // order.
                currentService = serviceMap.get(4);
                if (currentService != null) {
                    linkType = 4;
                    connect();
                } else {
                    Logger.i(TAG, "dlna onConnectFailed im connect failed");
                    notifyError(errorCode);
                }
            }
        });
        // Both listeners are in place before start, whose probe callback reads them.
        linkService.setListener(statusListener);
        linkService.start();
    }

}
