/*
 * Abstract base for cast player controls: subclasses supply the playback operations, while shared
 * code holds the target service, player info, listeners and identifiers, and turns them into
 * mirror requests and reports. Callers set context and service through init, then player info,
 * listeners, uuid and url. checkAndMirror validates the request before startMirror fills a
 * MirrorInfoBean and hands the mirror its list of target services. getPlayerType maps the concrete
 * subclass to the numeric type most report calls send, and release clears references and marks the
 * player released.
 */
package app.im.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.MirrorInfoBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.channel.ChannelController;
import app.loader.Logger;
import app.loader.PolicyUtil;
import app.sdk.api.AdEventListener;
import app.sdk.api.MirrorService;
import app.sdk.api.PlayerListener;
import app.session.SessionManager;
import sdk.auth.ReportManager;

import java.util.ArrayList;
import java.util.Map;

public abstract class BasePlayer {
    public Context context;
    public MirrorService mirror;
    public ChannelController statusListener;
    public AdEventListener dataSource;
    public LelinkPlayerInfo playerInfo;
    public String url;
    /**
     * Primary target service; startMirror puts it first in the device list and reportEvent reads
     * its parameters.
     */
    public com.hpplay.sdk.source.browse.b.b service;
    public LelinkServiceInfo serviceInfo;
    public PlayerListener errorListener;
    public String sourceId;
    public String uuid;
    /**
     * Stays -1 until set and is copied unchanged into the mirror info.
     */
    public int sourceType = -1;
    /**
     * Set by startMirror when a mirror exists; from then on reportEvent sends no connect report.
     */
    public boolean mirrorStarted;
    public boolean released = false;


    public abstract void setBrightness(int brightness);

    public abstract void play();

    public abstract void pause();

    public abstract void seekBack();

    public abstract void prepare();

    public abstract void setListener(PlayerListener listener);

    public abstract void setVolume(int level);

    public abstract void stop();

    public void setPlayerInfo(LelinkPlayerInfo info) {
        playerInfo = info;
    }

    public void setDataSource(AdEventListener source) {
        dataSource = source;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Type 0 sends a play report and type 1 a mirror report, both with status 2 and the message
     * code as text; other types send no report. The error listener is told in every case, e.g. (1,
     * 211000, 211001) gives a mirror report with "211001" and onError(211000, 211001).
     */
    public void reportResult(int type, int errorCode, int msgCode) {
        if (type == 0) {
            ReportManager.getInstance().reportPlay(uuid, sourceId, getPlayerType(), 2, String.valueOf(msgCode), null);
        } else if (type == 1) {
            ReportManager.getInstance().reportMirror(uuid, sourceId, getUrl(), getPlayerType(), 2, String.valueOf(msgCode), null);
        }
        PlayerListener playerListener = errorListener;
        if (playerListener != null) {
            playerListener.onError(errorCode, msgCode);
        }
    }

    /**
     * Reports status 1 on success or 2 on failure, only while player info is set, so nothing is
     * sent after release; the type comes from the caller rather than getPlayerType.
     */
    public void reportState(int playerType, boolean success) {
        if (playerInfo != null) {
            ReportManager.getInstance().reportPlay(uuid, sourceId, playerType, success ? 1 : 2, null, null);
        }
    }

    public void init(Context context, com.hpplay.sdk.source.browse.b.b service, LelinkServiceInfo serviceInfo) {
        this.context = context;
        this.service = service;
        this.serviceInfo = serviceInfo;
    }

    /**
     * Does nothing unless a mirror service is assigned; playerInfo must be set, since its values
     * feed both the mirror and the bean.
     */
    public void startMirror(Intent data, String key) {
        if (mirror != null) {
            mirrorStarted = true;
            MirrorInfoBean mirrorInfoBean = new MirrorInfoBean();
            mirror.setPlayerListener(errorListener);
            mirror.setStateListener(dataSource);
            mirror.setDisplayMode(playerInfo.H());
            mirror.setVolume(playerInfo.o());
            mirrorInfoBean.m((Boolean) playerInfo.x(1048625));
            mirrorInfoBean.e(playerInfo.n());
            mirrorInfoBean.p(uuid);
            mirrorInfoBean.u(sourceId);
            mirrorInfoBean.w(getUrl());
            mirrorInfoBean.q((Boolean) playerInfo.x(1048673));
            mirrorInfoBean.n(sourceType);
            mirrorInfoBean.v((Boolean) playerInfo.x(1048624));
            // The stored flag is copied only when present.
            if (playerInfo.x(1048592) != null) {
                mirrorInfoBean.r((Boolean) playerInfo.x(1048592));
            }
            // Runs after the copy so a forced policy overrides whatever player info held.
            if (PolicyUtil.isMirrorFlagForced()) mirrorInfoBean.r(true);
            mirrorInfoBean.t(key);
            // IM players mark the bean and supply their room id; other players leave both unset.
            mirrorInfoBean.o(this instanceof IMPlayerControl);
            if (this instanceof IMPlayerControl)
                mirrorInfoBean.s(((IMPlayerControl) this).roomId);
            // The primary service comes first, then for each extra entry in playerInfo.J()
            // whatever its n().get(1) returns when non-null, so two extra devices give at most
            // three services.
            ArrayList<com.hpplay.sdk.source.browse.b.b> services = new ArrayList<>();
            services.add(service);
            if (playerInfo.J().size() > 0) {
                for (int i = 0; i < playerInfo.J().size(); i++) {
                    LelinkServiceInfo serviceInfo = playerInfo.J().get(i);
                    com.hpplay.sdk.source.browse.b.b other = serviceInfo.n().get(1);
                    if (other != null) services.add(other);
                }
            }
            mirror.startMirror(data, services, mirrorInfoBean);
        }
    }

    public void setStatusListener(ChannelController statusListener) {
        this.statusListener = statusListener;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void reportEvent(String sessionId, int playType) {
        try {
            String DLNAMODE = "";
            String DLNAMODENAME = "";
            String MANUFACTURER = "";
            // 类型为2或已开始镜像时不上报
            if (playType == 2 || mirrorStarted) {
                return;
            }
            // DLNA details are read for DLNA players and for services whose e() value is empty;
            // without a service they stay empty.
            if (service != null && (this instanceof DlnaPlayerControl || TextUtils.isEmpty(service.e()))) { // DLNA 上报
                Map<String, String> params = service.A();
                if (params != null && params.size() > 0) {
                    DLNAMODE = params.get("dlna_mode_desc");
                    DLNAMODENAME = params.get("dlna_mode_name");
                    MANUFACTURER = params.get("manufacturer");
                }
            }
            // Device URL comes from service.q() for DLNA players and from the "u" parameter
            // otherwise; without a service it stays empty.
            String deivceUrl = "";
            if (service != null) {
                if (this instanceof DlnaPlayerControl) {
                    deivceUrl = service.q();
                } else if (service.A() != null) {
                    deivceUrl = service.A().get("u");
                }
            }
            ReportManager.getInstance().reportConnect(uuid, sourceId, sessionId, getPlayerType(), playType, deivceUrl, MANUFACTURER, DLNAMODE, DLNAMODENAME);
        } catch (Exception e) {
            Logger.error("BaseZenlerenPlayer", e);
        }
    }

    /**
     * Play type is playerInfo.K(), or 0 without player info; the session id may be null if
     * SessionManager never had one set.
     */
    public void reportPlayInfo() {
        int playtype = 0;

        if (playerInfo != null) {
            playtype = playerInfo.K();
        }
        reportEvent(SessionManager.getInstance().getSessionId(), playtype);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The first matching subclass decides: ZenlerenPlayerControl2 gives 5, IM gives 4 (or 7 when
     * playerInfo.K() is 2), DLNA gives 3, anything else 1.
     */
    public int getPlayerType() {
        int type = 1;
        if (this instanceof ZenlerenPlayerControl2) {
            type = 5;
        } else if (this instanceof IMPlayerControl) {
            type = 4;
            if (playerInfo != null && playerInfo.K() == 2) {
                type = 7;
            }
        } else if (this instanceof DlnaPlayerControl) {
            type = 3;

        } else {
            type = 1;
        }
        return type;
    }

    /**
     * Listeners, mirror and identifiers stay set; methods that read playerInfo, such as
     * checkAndMirror and start, must not run afterwards.
     */
    public void release() {
        released = true;
        playerInfo = null;
        service = null;
        context = null;
        serviceInfo = null;
    }

    /**
     * Reports 211003 when playerInfo.q() is null and 211001 below API 21, both under error 211000,
     * and stops there. Otherwise startMirror is called only when no mirror is set or it is not
     * mirroring, so a running mirror is left alone.
     */
    public void checkAndMirror(String key) {
        Logger.info("BaseZenlerenPlayer", "mirror check");
        if (playerInfo.q() == null) {
            reportResult(1, 211000, 211003);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            reportResult(1, 211000, 211001);
            return;
        }
        if (mirror == null || !mirror.isMirroring()) {
            startMirror(playerInfo.q(), key);
        }
    }

    /**
     * Sends a start report with code "102" only when playerInfo.K() is 2; player info must be set.
     */
    public void start() {
        if (playerInfo.K() == 2) {
            ReportManager.getInstance().reportStart(uuid, sourceId, getUrl(), "102", getPlayerType());
        }
    }

    /**
     * Dispatches on action code: 1048624 with a Boolean first value sets mute on the mirror;
     * 1179648 updates and 1179649 replaces the mirror's devices; 1179653 seeks the mirror. Other
     * codes are ignored.
     */
    public void control(int action, Object... value) {
        if (action == 1048624 && value != null && value[0] instanceof Boolean) {
            if (mirror != null) {
                mirror.setMuted((Boolean) value[0]);
            }
        } else if (action == 1179648 || action == 1179649) {
            if (mirror != null && value != null) {
                ArrayList<com.hpplay.sdk.source.browse.b.b> services = new ArrayList<>();
                // The first value must be an ArrayList of LelinkServiceInfo; as in startMirror,
                // only non-null n().get(1) entries are kept.
                ArrayList<LelinkServiceInfo> serviceInfos = (ArrayList<LelinkServiceInfo>) value[0];
                for (int i = 0; i < serviceInfos.size(); i++) {
                    LelinkServiceInfo serviceInfo = serviceInfos.get(i);
                    com.hpplay.sdk.source.browse.b.b other = serviceInfo.n().get(1);
                    if (other != null) services.add(other);
                }
                if (action == 1179648) {
                    mirror.updateDevices(services);
                } else {
                    mirror.setDevices(services);
                }
            }
        } else if (action == 1179653) {
            if (value != null && value[0] instanceof String) {
                try {
                    if (mirror != null) {
                        // "true" maps to 1 and "false" to 0; other text is parsed, so "30" seeks
                        // to 30, while non-numeric text throws and is logged as a warning with no
                        // seek.
                        int pos = 0;
                        if (value[0].equals("true")) {
                            pos = 1;
                        } else if (value[0].equals("false")) {
                            pos = 0;
                        } else {
                            pos = Integer.parseInt(value[0].toString());
                        }
                        mirror.seekTo(pos);
                    }

                } catch (Exception e) {
                    Logger.warn("BaseZenlerenPlayer", " audio set error \r\n" + e);
                }
            }
        }
    }
}
