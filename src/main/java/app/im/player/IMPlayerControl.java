/*
 * Drives a remote playback session by sending push commands and a start request over HTTP, and
 * turns incoming state messages into PlayerListener callbacks. init wires up the shared
 * CastEventHub, reads the picture and audio support flags and loads the mirror manager. It must
 * run before any command method, because every one of them uses pushClient. start either requests
 * a room id for media type 2, which leads to checkAndMirror, or URL-encodes the media address and
 * starts a push carrying encrypted pass-through data. Later commands go to pushUrl tagged with
 * playSourceId, and playStateListener keeps duration and period up to date.
 */
package app.im.player;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.bean.PlayerInfoBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.im.common.http.HttpCallback;
import app.im.common.http.HttpClient;
import app.im.common.http.HttpRequest;
import app.im.common.util.CommonUtils;
import app.im.sdk.core.Modules.ModuleLoader;
import app.im.sdk.core.Utils.Encryptor;
import app.im.sdk.core.Utils.Logger;
import app.im.sdk.core.Utils.PolicyUtil;
import app.sdk.api.PlayerListener;
import sdk.auth.ReportManager;
import app.im.sdk.core.data.report.SessionConfig;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.imclient.MessageListener;
import app.im.sdk.core.push.CastEventHub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPlayerControl extends BasePlayer {

    /**
     * Assigned from CastEventHub.getInstance() in init; until then it is null and any command
     * method throws a NullPointerException.
     */
    public CastEventHub pushClient;
    public String pushPath = "/PushUrl";
    /**
     * Computed once when the object is built, so assigning pushPath later does not change where
     * commands are sent.
     */
    public String pushUrl = SessionConfig.BaseUrl + pushPath;
    /**
     * Both flags are read from preferences in init and default to false; start refuses media type
     * 101 without audio support and 103 without picture support.
     */
    public boolean supportPic;
    public boolean supportAudio;
    /**
     * Set from st 0 state messages; start reports an event when period is above 0, which means
     * progress arrived and no st 3 message has reset it since.
     */
    public int duration = 0;
    public int period = 0;
    /**
     * Set from a successful room response and cleared by stop.
     */
    public String roomId;
    /**
     * Copied in start; a value of 2 while mirrorStarted is true sends pause and seekBack to the
     * mirror instead of pushing a command.
     */
    public int mediaType;
    /**
     * Read from the "a" extra in start and sent both in the room request and in startPush.
     */
    public String ra;

    /**
     * Sends the session fields in an outer JSON object, with the playback details as an inner
     * object serialized into the "content" string behind a fixed prefix and a comma. It posts to
     * SessionConfig.roomIdUrl with 10-second timeouts and one retry, and the answer is handled
     * asynchronously in the callback.
     */
    public void requestRoomId() {
        try {
            Logger.info("IMPlayerControl", "player room id -------------------> " + getUrl() + "  " + sourceId);
            JSONObject json = new JSONObject();
            json.put("uid", SessionManager.getInstance().getUid());
            json.put("u", SessionInfo.getUserInfo());
            json.put("ra", ra);
            json.put("appid", SessionManager.getInstance().appKey);
            json.put("token", SessionManager.getInstance().extra);
            JSONObject content = new JSONObject();
            content.put("pol", PolicyUtil.getPolicy());
            content.put("server", "");
            content.put("suid", SessionManager.getInstance().getUid());
            content.put("timeout", "10");
            content.put("sdkv", "3.30.20");
            content.put("app_id", SessionManager.getInstance().appKey);
            content.put("sa", "15");
            content.put("sid", sourceId);
            content.put("uri", getUrl());
            // If reading or encoding throws, the value reached so far (empty, or the raw stored
            // name) is sent; the one-argument encode uses the platform default charset.
            String userName = "";
            try {
                userName = PreferenceStore.getInstance().getString("key_username");
                if (TextUtils.isEmpty(userName)) {
                    userName = URLEncoder.encode(CommonUtils.getDeviceName());
                } else {
                    userName = URLEncoder.encode(userName);
                }
            } catch (Exception e) {
                Logger.error("IMPlayerControl", e);
            }
            content.put("username", userName);
            // The content is sent as a string rather than a nested object, so the server receives
            // the prefix and the JSON text together.
            json.put("content", "020002ff," + content.toString());
            json.put("ver", "2.1");
            // the outer request carries the token, so only the content part is logged
            Logger.info("IMPlayerControl", "---------- > " + content.toString());
            HttpRequest request = new HttpRequest(SessionConfig.roomIdUrl, json.toString());
            // 10 seconds converts to 10000 ms, which fits easily in an int.
            request.config.connectTimeout = (int) TimeUnit.SECONDS.toMillis(10);
            request.config.readTimeout = (int) TimeUnit.SECONDS.toMillis(10);
            request.config.retryCount = 1;
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onRequestResult(HttpRequest request) {
                    Logger.info("IMPlayerControl", "get roomid onRequestResult = " + request.response.body);
                    // An empty body produces no report and no callback; parse errors are only
                    // logged.
                    if (!TextUtils.isEmpty(request.response.body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(request.response.body);
                            int status = jsonObject.optInt("status");
                            if (status == 200) {
                                // getJSONObject throws when "data" is missing, so a status 200
                                // without data is caught below and nothing is reported.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String pol = data.optString("pol");
                                String server = data.optString("server");
                                roomId = data.optString("roomid");
                                // Mirroring starts only with a non-empty room id, but the room
                                // report with flag 1 is sent either way.
                                if (!TextUtils.isEmpty(roomId)) {
                                    checkAndMirror("");
                                }
                                ReportManager.getInstance().reportRoom(sourceId, getUrl(), roomId, 1, null, null);
                            } else {
                                // 410 and 411 are reported with one common reason
                                if (status == 410 || status == 411) {
                                    reportResult(1, 211000, 211004);
                                } else {
                                    // Any other status is passed through as the reason, so a 500
                                    // becomes reportResult(1, 211000, 500).
                                    reportResult(1, 211000, status);
                                }
                                ReportManager.getInstance().reportRoom(sourceId, getUrl(), roomId, 0, null, String.valueOf(status));
                            }
                        } catch (JSONException e) {
                            Logger.error("IMPlayerControl", e);
                        }
                    }
                }
            };
            HttpClient.getInstance().execute(request, callback);
        } catch (Exception e) {
            Logger.error("IMPlayerControl", e);
        }
    }

    /**
     * Resetting mirrorStarted makes pause and seekBack fall back to push commands for later calls.
     */
    public void clearPlayState() {
        mirrorStarted = false;
        if (mirror != null) {
            mirror.stop();
        }
    }

    /**
     * Collects up to two entries built by statusListener, tagged 1 and 2. It URL-encodes the JSON
     * array text as UTF-8 and then encrypts it with the session's encryptKey. It returns null when
     * no entry was added, which includes the case where statusListener is null.
     */
    private String buildPassThroughData() {
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(playerInfo.p()) || -1 != playerInfo.u()) {
            PlayerInfoBean playerInfoBean = playerInfo.y() != null ? playerInfo.y() : new PlayerInfoBean();
            playerInfoBean.o(playerInfo.p());
            playerInfoBean.q(1);
            // playSourceId must already hold the new session's id; start assigns it just before
            // calling this method.
            playerInfoBean.r(playSourceId);
            playerInfoBean.s(SessionManager.getInstance().channelId);
            playerInfoBean.p(playerInfo.u());
            playerInfoBean.t(SessionManager.getInstance().getSessionId());
            if (statusListener != null) {
                Logger.info("IMPlayerControl", "passth data " + playerInfoBean.e().toString());
                array.put(statusListener.buildData(1, playerInfoBean.e().toString(), playSourceId, true));
            }
        }
        if (playerInfo.v() != null) {
            MediaAssetBean mediaAssetBean = playerInfo.v();
            mediaAssetBean.q(SessionManager.getInstance().getSessionId());
            if (statusListener != null) {
                array.put(statusListener.buildData(2, mediaAssetBean.e().toString(), playSourceId, true));
            }
        }
        // An empty array skips encryption, and the resulting null is what startPush receives as
        // data.
        if (array.length() > 0) {
            String data = array.toString();
            try {
                data = URLEncoder.encode(data, "utf-8");
                return Encryptor.encrypt(data, SessionManager.getInstance().encryptKey);
            } catch (UnsupportedEncodingException e) {
                Logger.error("IMPlayerControl", e);
            }
        }
        return null;
    }

    /**
     * Sends command 6 using the shared callback, so the outcome is only logged.
     */
    @Override
    public void prepare() {
        pushClient.sendCommand(pushUrl, 6, 0, playSourceId, pushCallback);
    }


    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVolume(int volume) {
        // The volume goes out as the command's value argument under code 4; brightness below uses
        // code 5 the same way.
        pushClient.sendCommand(pushUrl, 4, volume, playSourceId, pushCallback);
    }

    @Override
    public void setBrightness(int brightness) {
        pushClient.sendCommand(pushUrl, 5, brightness, playSourceId, pushCallback);
    }

    /**
     * Calls super.init first, then stores the current session id under key_cur_report_uri, which
     * start later reads for reportEvent.
     */
    @Override
    public void init(Context context, com.hpplay.sdk.source.browse.b.b browser, LelinkServiceInfo serviceInfo) {
        super.init(context, browser, serviceInfo);
        PreferenceStore.getInstance().putString("key_cur_report_uri", SessionManager.getInstance().getSessionId());
        CastEventHub.init(this.context);
        pushClient = CastEventHub.getInstance();
        // start registers the same listener again before each push.
        pushClient.registerListener(playStateListener);
        pushClient.setChannelController(statusListener);
        supportPic = PreferenceStore.getInstance().getBoolean("key_support_pic", false);
        supportAudio = PreferenceStore.getInstance().getBoolean("key_support_audio", false);
        mirror = ModuleLoader.loadMirrorManager(this.context);
    }


    @Override
    public void control(int action, Object... args) {

    }

    @Override
    public void play() {
        pushClient.sendCommand(pushUrl, 7, 0, playSourceId, pushCallback);
    }

    /**
     * For media type 2 while mirroring, the mirror is paused locally and the listener is told
     * through onError instead of onPause. Otherwise command 2 is pushed, and any body containing
     * "200" counts as success, a looser check than the exact match in start and stop.
     */
    @Override
    public void pause() {
        if (mediaType == 2 && mirrorStarted) {
            mirror.pause();
            if (listener != null) {
                listener.onError(300005, 300006);
            }
            return;
        }
        pushClient.sendCommand(pushUrl, 2, 0, playSourceId, new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest request) {
                String body = request.response.body;
                if (!TextUtils.isEmpty(body) && body.contains("200")) {
                    if (listener != null) {
                        listener.onPause();
                    }
                } else {
                    reportResult(2, 210020, 210012);
                }
                Logger.info("IMPlayerControl", "push result -->" + body);
            }
        });
    }

    @Override
    public void release() {
        Logger.info("inconnect", "realse");
    }

    /**
     * The checks run in a fixed order: a pending event report, the support check, reading ra, the
     * room-id branch, URL encoding, and finally the push.
     */
    @Override
    public void start() {
        super.start();
        if (period > 0) {
            // Runs before mediaType is reassigned below, so the report carries the previous
            // session's media type.
            reportEvent(PreferenceStore.getInstance().getString("key_cur_report_uri", ""), mediaType);
        }
        if (playerInfo != null) {
            mediaType = playerInfo.K();
            if ((playerInfo.K() == 101 && !supportAudio) || (playerInfo.K() == 103 && !supportPic)) {
                // Returning here skips the push entirely, so the listener never receives onStart.
                reportResult(0, 210000, 210003);
                return;
            }
        }
        try {
            // If the extras lack "a" or hold another type, the exception is logged and ra keeps
            // its previous value.
            ra = (String) (SessionInfo.getExtras().get("a"));
        } catch (Exception e) {
            Logger.error("IMPlayerControl", e);
        }
        // Type 2 goes only through the room-id request; no push is sent from here.
        if (playerInfo.K() == 2) {
            requestRoomId();
            return;
        }
        String url = "";
        try {
            // An encoding failure ends start with a log entry only, without a report or a
            // callback.
            url = URLEncoder.encode(playerInfo.L(), "utf-8");
        } catch (Exception e) {
            Logger.error("IMPlayerControl", e);
            return;
        }
        Logger.info("IMPlayerControl", "im player start URL-->" + url);
        pushClient.registerListener(playStateListener);
        // later push commands, and the pass-through data, address the session started here
        playSourceId = sourceId;
        String data = buildPassThroughData();
        pushClient.startPush(pushUrl, url, playSourceId, playerInfo.I(), playerInfo.K(), ra, data, new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest request) {
                String body = request.response.body;
                Logger.info("IMPlayerControl", "start push result -->" + body + " s " + sourceId);
                // The body must be exactly "200"; anything else, including null, is reported as a
                // start failure.
                if (TextUtils.equals(body, "200")) {
                    reportState(4, true);
                    if (listener != null) {
                        listener.onStart();
                    }
                } else {
                    reportResult(0, 210000, 210004);
                }
            }
        });
    }

    /**
     * Clears roomId and stops any running mirror, then always pushes command 3, even when
     * mirroring was active.
     */
    @Override
    public void stop() {
        roomId = null;
        if (mirrorStarted) {
            clearPlayState();
        }
        pushClient.sendCommand(pushUrl, 3, 0, playSourceId, new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest request) {
                String body = request.response.body;
                if (TextUtils.equals(body, "200")) {
                    if (listener != null) {
                        listener.onStop();
                    }
                } else {
                    reportResult(2, 210030, 210012);
                }
                Logger.info("IMPlayerControl", "push result -->" + body);
            }
        });
    }

    /**
     * Mirrors pause: for type 2 while mirroring it resumes the mirror and signals through onError;
     * otherwise it pushes command 1 and calls onStart when the body contains "200".
     */
    @Override
    public void seekBack() {
        if (mediaType == 2 && mirrorStarted) {
            mirror.resume();
            if (listener != null) {
                listener.onError(300005, 300007);
            }
            return;
        }
        pushClient.sendCommand(pushUrl, 1, 0, playSourceId, new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest request) {
                String body = request.response.body;
                if (!TextUtils.isEmpty(body) && body.contains("200")) {
                    if (listener != null) {
                        listener.onStart();
                    }
                } else {
                    reportResult(2, 210040, 210012);
                }
                Logger.info("IMPlayerControl", "push result -->" + body);
            }
        });
    }


    /**
     * A missing "sid" or "st" throws, so the whole message is logged and ignored; "std" is
     * optional and defaults to -1. The callback sid is logged but not compared with playSourceId.
     */
    public MessageListener playStateListener = new MessageListener() {
        @Override
        public void onMessage(long sid, String data) {
            super.onMessage(sid, data);
            Logger.info("IMPlayerControl", "play state" + data);
            try {
                JSONObject json = new JSONObject(data);
                String cabackSid = json.getString("sid");
                int st = json.getInt("st");
                int std = -1;
                try {
                    std = json.getInt("std");
                } catch (Exception e) {
                    Logger.error("IMPlayerControl", e);
                }
                Logger.info("IMPlayerControl", "state  " + st + "  cabackSid " + cabackSid + "  sid " + playSourceId);
                switch (st) {
                    case 0:
                        try {
                            // If duration parses but period does not, duration is already updated
                            // and no progress callback fires.
                            duration = Integer.valueOf(json.getString("duration"));
                            period = Integer.valueOf(json.getString("period"));
                            if (listener != null) {
                                listener.onProgress(duration, period);
                            }
                        } catch (Exception e) {
                            Logger.error("IMPlayerControl", e);
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onStart();
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onPause();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            if (std == 0) {
                                listener.onComplete();
                            } else if (std == 1) {
                                listener.onStop();
                            } else {
                                // without a reason, less than 5 left of the duration counts as completed
                                if ((duration - period) < 5 && duration > 0) {
                                    listener.onComplete();
                                } else {
                                    listener.onStop();
                                }
                            }
                        }
                        // Reporting happens before period is reset, so the next start does not
                        // report this playback a second time.
                        reportPlayInfo();
                        period = 0;
                        break;
                    case 4:
                        reportResult(0, 210010, 210011);
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
                Logger.error("IMPlayerControl", e);

            }
        }
    };
    /**
     * Shared by the commands whose result needs no callback; the response is only logged.
     */
    public HttpCallback pushCallback = new HttpCallback() {
        @Override
        public void onRequestResult(HttpRequest request) {
            String response = request.response.body;
            TextUtils.equals(response, "200");
            Logger.info("IMPlayerControl", "push result -->" + response);
        }
    };
}
