/*
 * Drives media playback on a remote receiver over a control channel and a projection session.
 * start() opens both and sends an upgrade request. Once the connect callback and the "Switching
 * Protocols" reply have both arrived, handler message 154 runs checkPlayMode, which sends the play
 * order or starts mirroring. Status pushes reach responseListener and command replies reach
 * commandCallback; both forward progress, state and events to the listener. All timed work, such
 * as the one-second duration poll (120), the seek debounce (130) and the 3 s failure timer (151),
 * runs as messages on the Handler that initHandler builds, so init must run before start.
 * release() either sends a stop and cleans up from its reply, or cleans up at once, depending on
 * PolicyUtil.
 */
package app.im.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.bean.PlayerInfoBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.cast.base.callback.StatusCallback;
import app.cast.source.core.Components.ModuleLoader;
import app.cast.source.core.CoreUtils.DeviceIdProvider;
import app.cast.source.core.CoreUtils.Logger;
import app.cast.source.core.CoreUtils.PolicyUtil;
import app.sdk.api.CommandSender;
import app.sdk.api.PlayerListener;
import app.picture.AppContext;
import sdk.auth.ReportConstants;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.cast.source.core.net.ChannelController;
import app.cast.source.core.net.MessageSender;
import app.cast.source.core.net.ParamBuilder;
import app.cast.source.core.net.ProjectionSession;
import app.cast.source.core.net.RequestBuilder;
import app.cast.source.core.net.ResponseCallback;
import app.cast.source.core.report.ReportParser;
import app.data.parser.DecodedObject;
import app.data.parser.JsonParser;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Extends BasePlayer and inherits from it the listener, playerInfo, service, sourceId, mirror,
 * mirrorStarted, released, context and statusListener members that are used here.
 */
public class ZenlerenPlayerControl2 extends BasePlayer {

    private static final String TAG = "NewZenlerenPlayerControl";

    /**
     * Null until initHandler runs and null again after cleanup. start, checkPlayMode, pause,
     * setVolume and requestUpgrade use it with no null check, so they need init to have run and
     * cleanup not to have.
     */
    public Handler handler;

    /**
     * Taken from playerInfo.getPlayMode() in start. 101, 102 and 103 map to music, video and
     * image/url requests, 2 selects mirroring, and any stop or completion sets it back to 0.
     */
    public int mediaType;

    /**
     * Read from the "lelinkport" entry in init and used for both the session and the control
     * channel.
     */
    public int zenlerenPort;

    /**
     * Carries every control request. start closes it and reconnects it; cleanup closes it and sets
     * it to null, which makes the guarded request methods return early.
     */
    public MessageSender controlChannel = new MessageSender();

    /**
     * Last duration reported by the receiver, in the units the receiver sends. It is only replaced
     * when both duration and position are above zero.
     */
    public float duration = 0;

    /**
     * Besides feeding onProgress, a value above 0 at the next start makes start schedule a report
     * for the previous play. resetPlayback and the stop reply set it back to 0.
     */
    public float position = 0;

    /**
     * True between a "playing" state report and the next pause, loading, stop or reset.
     * parseProgress ignores replies while it is false, which ends the poll loop.
     */
    public boolean playing = false;

    /**
     * Set only by "paused" state reports. pause() returns early while it is set, and seekBack()
     * runs only while it is set.
     */
    public boolean paused = false;


    /**
     * Opened in start according to "htv" and closed by stop, resetPlayback and cleanup. Only
     * cleanup and start set it to null.
     */
    public ProjectionSession session;

    /**
     * Starts at -1 so the first buildRequest sends sequence 0. It is never reset, so numbering
     * continues across plays, and the upgrade request does not advance it.
     */
    public int sequence = -1;

    /**
     * The two connection events can arrive in either order, and this flag makes whichever arrives
     * second post message 154. If the upgrade reply comes first, with the channel not ready, it
     * sets the flag, and the later connect "success" then posts 154. If the channel is ready
     * first, its "success" does nothing, because the flag is false, and the upgrade reply then
     * posts 154.
     */
    public boolean connected = false;

    /**
     * Replaced in start by extra 65542 when present; otherwise the previous value is kept. It is
     * passed to connectWithSession, to the session and to checkAndMirror.
     */
    public String sessionId = "000000";

    /**
     * Compared with 1048631 when a command reply with option -1 arrives.
     */
    public int lastAction = -1;

    /**
     * Registered with the status listener in setStatusListener and passed with each sendEvent
     * call, so replies to those events arrive here, keyed by option.
     */
    public CommandSender commandCallback = new CommandSender() {

        @Override
        public void onResult(int option, String result) {
            Logger.info(TAG, "option : " + option + " result : " + result);
            // A "mirror" value of 0, 1 or 2 switches the source type and restarts as a mirror; any
            // other value, or a reply that fails to parse, changes nothing beyond a log entry.
            if (13 == option) {
                try {
                    JSONObject object = new JSONObject(result);
                    int type = object.getInt("mirror");
                    if (type == 0 || type == 1 || type == 2) {
                        ZenlerenPlayerControl2.this.sourceType = type;
                        // stop() runs first. While a mirror is active it only ends the mirror;
                        // otherwise it sends a stop request for the current media.
                        ZenlerenPlayerControl2.this.stop();
                        checkAndMirror(sessionId);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, e);
                }

            } else if (14 == option) {
                // The parsed report is not kept here; empty results are skipped.
                if (!TextUtils.isEmpty(result)) {
                    ReportParser parser = new ReportParser();
                    parser.parse(result);
                }
            } else if (16 == option) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws when "rate" is missing, so the event is then skipped
                        // and only a warning is logged.
                        String volume = object.getString("rate");
                        if (listener != null) {
                            listener.onEvent(16, volume);
                        }
                    } catch (Exception e) {
                        Logger.warn(TAG, e.toString());
                    }
                }
            } else if (21 == option) {
                Logger.info(TAG, "receive log report msg");
                try {
                    JSONObject object = new JSONObject(result);
                    // optString returns an empty string for a missing key, so the upload still
                    // runs with blank fields.
                    String euqid = object.optString("euqid");
                    String eid = object.optString("eid");
                    String et = object.optString("et");
                    Logger.upload(context, ReportConstants.LOG_TYPE, eid, euqid, et, "", new StatusCallback() {
                        @Override
                        public void onStatus(int status) {
                            Logger.info(TAG, "uploadStatus " + status);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            } else if (-1 == option) {
                // Option -1 is reported only while the last control action was 1048631. control()
                // resets lastAction to -1 on every other action.
                if (ZenlerenPlayerControl2.this.lastAction == 1048631) {
                    if (listener != null) {
                        listener.onEvent(16, "-1");
                    }
                }
            }
        }
    };

    /**
     * Maps the connection result: "603" reports error 211026, "453" reports error 211027, any
     * other failure posts 151, which reports 210010/210012. A "success" that arrives before the
     * upgrade reply does nothing here.
     */
    public MessageSender.ConnectCallback connectCallback = new MessageSender.ConnectCallback() {
        @Override
        public void onResult(String result) {
            Logger.info(TAG, "connect callback " + result);
            if (result.equals("success") && connected) {
                if (ZenlerenPlayerControl2.this.handler != null) {
                    ZenlerenPlayerControl2.this.handler.sendEmptyMessage(154);
                }
            } else if (result.equals("603")) {

                if (listener != null) {
                    listener.onError(210010, 211026);
                }
            } else if (result.equals("453")) {
                if (listener != null) {
                    listener.onError(210010, 211027);
                }
            } else if (!result.equals("success")) {
                if (ZenlerenPlayerControl2.this.handler != null) {
                    ZenlerenPlayerControl2.this.handler.sendEmptyMessage(151);
                }
            }

        }
    };

    public ResponseCallback responseListener = new ResponseCallback() {

        @Override
        public void onResponse(String response) {
            // A plain substring test on the raw reply. The upgrade reply is consumed here and
            // never reaches handleResponse.
            if (response.contains("Switching Protocols")) {
                if (ZenlerenPlayerControl2.this.controlChannel != null && ZenlerenPlayerControl2.this.controlChannel.isReady()) {
                    // Here the handler is used without a null check, unlike in connectCallback.
                    ZenlerenPlayerControl2.this.handler.sendEmptyMessage(154);
                } else {
                    ZenlerenPlayerControl2.this.connected = true;
                }
                return;
            }
            handleResponse(response);
        }

        // synchronized locks this anonymous callback, not the player, so it serialises only pushes
        // handled here.
        public final synchronized void handleResponse(String response) {
            Logger.info(TAG, "---------------->" + response);
            // Matched on the raw text before any parsing, so a "photohide" push stops playback
            // even if it is not valid JSON.
            if (response.contains("photohide")) {
                if (listener != null) {
                    listener.onStop();
                }
                Logger.info(TAG, "on PHOTO_HIDE");
                ZenlerenPlayerControl2.this.resetPlayback();
            } else {
                DecodedObject object = null;
                try {
                    // A reply that cannot be decoded returns here, so neither its progress nor its
                    // state is applied.
                    object = (DecodedObject) JsonParser.parse(response.getBytes());
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    return;
                }

                if (object != null) {
                    String duration = "0";
                    String position = "0";
                    if (object.has("duration")) {
                        duration = object.get("duration").toString();
                    }

                    if (object.has("position")) {
                        position = object.get("position").toString();
                    }

                    try {
                        // Integer.valueOf rejects decimals: a "12.5" throws, is logged, and skips
                        // progress, while stoptype and state are still handled below. Example:
                        // duration "120" and position "30" give onProgress(120, 30); position "0"
                        // gives no callback.
                        if (Integer.valueOf(duration) > 0 && Integer.valueOf(position) > 0) {
                            // The pending poll is dropped and not queued again here, so polling
                            // restarts only at the next scheduleDurationQuery call.
                            if (ZenlerenPlayerControl2.this.handler != null && ZenlerenPlayerControl2.this.handler.hasMessages(120)) {
                                ZenlerenPlayerControl2.this.handler.removeMessages(120);
                            }
                            ZenlerenPlayerControl2.this.duration = Float.valueOf(duration);
                            ZenlerenPlayerControl2.this.position = Float.valueOf(position);
                            if (listener != null) {
                                Logger.info(TAG, "reverse to uiduration : " + duration + "position : " + position);
                                listener.onProgress((int) ZenlerenPlayerControl2.this.duration, (int) ZenlerenPlayerControl2.this.position);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                    // Any stoptype clears mediaType. With no listener, "media_completion" neither
                    // resets nor returns, so processing goes on to the state field.
                    if (object.has("stoptype")) {
                        ZenlerenPlayerControl2.this.mediaType = 0;
                        String stopType = object.get("stoptype").toString();
                        if (TextUtils.equals(stopType, "media_completion")) {
                            if (listener != null) {
                                listener.onComplete();
                                Logger.info(TAG, "on completion");
                                resetPlayback();
                                return;
                            }
                        } else if (TextUtils.equals(stopType, "phonevideohide")) {
                            if (listener != null) {
                                listener.onStop();
                            }
                            Logger.info(TAG, "on stop");
                            resetPlayback();
                            return;
                        }
                    }

                    if (object.has("state")) {
                        String state = object.get("state").toString();
                        // 0 playing, 1 loading, 2 paused, 3 stopped, 4 error
                        int playerState = -1;
                        // A state outside the five listed keeps -1 and matches no case in the
                        // switch below.
                        switch (state) {
                            case "playing":
                                playerState = 0;
                                break;

                            case "paused":
                                playerState = 2;
                                break;

                            case "stopped":
                                playerState = 3;
                                break;

                            case "loading":
                                playerState = 1;
                                break;

                            case "error":
                                playerState = 4;
                                break;
                        }

                        switch (playerState) {
                            case 4: {
                                Logger.info(TAG, "ERROR");
                                resetPlayback();
                                break;
                            }
                            case 1: {
                                playing = false;
                                if (listener != null) {
                                    listener.onLoading();
                                }
                                Logger.info(TAG, "LOADING");
                                break;
                            }
                            case 0: {
                                // Only the transition into playing posts onPlaying and starts
                                // polling, so repeated "playing" pushes do not restart the poll
                                // timer.
                                if (!(playing)) {
                                    notifyPlaying();
                                    scheduleDurationQuery();
                                }
                                paused = false;
                                playing = true;
                                Logger.info(TAG, "--- PLAYING ---");
                                break;
                            }
                            case 2: {
                                Logger.info(TAG, "PAUSED " + ZenlerenPlayerControl2.this.playing);
                                // onPause is scheduled only when leaving playing. The pause reply
                                // also schedules it, and schedulePause drops the earlier message,
                                // so one onPause fires.
                                if (playing) {
                                    schedulePause();
                                }
                                paused = true;
                                playing = false;
                                break;
                            }
                            case 3: {
                                ZenlerenPlayerControl2.this.mediaType = 0;
                                // Only the reason "ended" counts as completion; any other or
                                // missing reason is reported as a stop. Both paths reset playback.
                                if (object.has("reason") && TextUtils.equals(object.get("reason").toString(), "ended")) {
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                    resetPlayback();
                                } else {
                                    if (listener != null) {
                                        listener.onStop();
                                    }
                                    Logger.info(TAG, "state on stop---------");
                                    resetPlayback();
                                }

                            }
                            break;
                        }
                    }
                }
            }
        }
    };


    /**
     * Advances sequence, then fills the shared headers: user agent, plist content type, MAC
     * prefixed with "0x", device id, uid, sequence and the given content length. Callers append
     * the body to the returned header. Example: the first two requests after construction carry
     * sequence 0 and 1.
     */
    public String buildRequest(RequestBuilder builder, int length) {
        sequence++;
        builder.init();
        builder.setUserAgent("HappyCast5,0/500.0");
        builder.setContentType("application/plist+xml");
        builder.setMacHeader("0x" + SessionManager.getInstance().getMac());
        builder.setDeviceId(sourceId);
        builder.setUid(SessionManager.getInstance().getUid());
        builder.setSequence(sequence + "");
        builder.setContentLength(length + "");
        return builder.buildString(true);
    }

    /**
     * Sends a volume "increase" event. The reply is only logged.
     */
    @Override
    public void prepare() {
        // Parsed as controlChannel == null || (!playing && !paused), so it needs a live channel
        // and media that is playing or paused.
        if (this.controlChannel == null || !playing && !paused) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("type", "volume");
        paramBuilder.put("event", "increase");
        String content = paramBuilder.build();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setVolumeAction();
        String header = buildRequest(requestBuilder, content.length());
        String packet = header + content;
        controlChannel.send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "addVolume result-->" + response);
                if (response.contains("200")) {
                }


            }
        }, packet.getBytes());
    }

    @Override
    public synchronized void start() {
        // sourceId is refreshed before super.start and before any header is built.
        sourceId = DeviceIdProvider.getDeviceId();
        super.start();
        // A position left above 0 means the previous play was not reset, so its report is
        // scheduled with the URI stored by init.
        if (this.position > 0) {
            this.scheduleReport(PreferenceStore.getInstance().get("key_cur_report_uri", ""), mediaType);
        }
        // Cleared so an upgrade reply from an earlier play cannot count toward this connection.
        connected = false;
        mediaType = playerInfo.getPlayMode();
        // Drops every pending message, including polls, seeks and the 151 timer, from the previous
        // play.
        handler.removeCallbacksAndMessages(null);
        playing = false;
        Object streamId = playerInfo.getExtra(65542, null);
        if (streamId != null) {
            sessionId = streamId.toString();
        }

        // The channel object is reused, not replaced. Setting session to null here means the check
        // below sees only a session opened by this start.
        controlChannel.close();
        if (this.session != null) {
            this.session.close();
            this.session = null;
        }

        // Sent in both branches, before any connection exists.
        sendMediaInfo();
        // Mirror mode opens no session or channel here and goes straight to checkPlayMode, which
        // calls checkAndMirror.
        if (2 == mediaType) {
            Logger.info(TAG, "mirror play check");
            checkPlayMode();
        } else {
            String osVersion = "";
            if (!TextUtils.isEmpty(service.A().get("htv"))) {
                osVersion = service.A().get("htv");
                // "htv" 0 opens a plain session, 1 and 2 open one bound to the source and session ids
                int version = 0;
                switch (osVersion) {
                    case "0":
                        version = 0;
                        break;
                    case "1":
                        version = 1;
                        break;
                    case "2":
                        version = 2;
                        break;
                    default:
                        version = -1;
                        break;
                }

                // An "htv" value other than 0, 1 or 2 opens neither a session nor a channel.
                if (version == 0) {
                    session = new ProjectionSession(service.t(), zenlerenPort);
                    controlChannel.connect(service.t(), zenlerenPort, connectCallback);
                } else if (version == 2 || version == 1) {
                    session = new ProjectionSession(service.t(), zenlerenPort, sourceId, sessionId);
                    controlChannel.connectWithSession(service.t(), zenlerenPort, sourceId, sessionId, connectCallback);
                }
            }

            // Without a session for this start, as for an empty or unknown "htv", the play fails.
            if (session != null) {
                // Sends the upgrade request; its reply and the connect callback together lead to
                // message 154.
                requestUpgrade();
            } else {
                // Gives the same failure report as message 151.
                reportResult(0, 210010, 210012);
            }
        }
    }

    /**
     * Cancels any pending poll, then acts on mediaType. For 101 to 103 it stops a running mirror,
     * arms the 3 s failure timer and sends the play order, whose 200 reply cancels the timer. For
     * 2 it starts mirroring, and any other value does nothing.
     */
    public final void checkPlayMode() {
        handler.removeMessages(120);
        switch (mediaType) {
            case 102:
            case 101:
            case 103: {
                if (mirrorStarted) {
                    stopMirror();
                }
                scheduleConnectTimeout();
                sendPlayOrder();
                break;
            }
            case 2: {
                checkAndMirror(sessionId);
                break;
            }
        }
    }


    /**
     * Ends the mirror, or closes the session and asks the receiver to stop, then finishes the work
     * in the reply. After release(), cleanup runs only from that reply.
     */
    @Override
    public void stop() {
        // While mirroring, stop only ends the mirror and sends no stop request, so no reply comes
        // to clean up after release().
        if (mirrorStarted) {
            stopMirror();
            if (released) {
                cleanup();
            }
            return;
        }

        Logger.info(TAG, "stop00---" + sourceId);
        if (controlChannel != null) {
            try {
                // The session is closed before the stop request is sent, and the stop itself
                // travels over controlChannel.
                if (session != null) {
                    session.close();
                }
                handler.removeMessages(120);
                String type = "";
                // Any mediaType other than 101 to 103, such as 0 after a completed play, sends an
                // empty media-type.
                switch (mediaType) {
                    case 101: {
                        type = "music";
                        break;
                    }
                    case 102: {
                        type = "video";
                        break;
                    }
                    case 103: {
                        type = "image/url";
                        break;
                    }
                }
                ParamBuilder paramBuilder = new ParamBuilder();
                paramBuilder.put("media-type", type);
                paramBuilder.put("uuid", SessionManager.getInstance().getSessionId());
                String content = paramBuilder.build();
                RequestBuilder requestBuilder = new RequestBuilder();
                requestBuilder.setStopAction();
                String header = buildRequest(requestBuilder, content.length());
                String packet = header + content;
                controlChannel.send(new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // reportPlayInfo runs while position still holds its last value, and
                            // position is zeroed after it.
                            ZenlerenPlayerControl2.this.reportPlayInfo();
                            ZenlerenPlayerControl2.this.position = 0;
                            Logger.info(TAG, "stop result-->" + response);
                            ZenlerenPlayerControl2.this.mediaType = 0;
                            if (listener != null) {
                                listener.onStop();
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }

                        if (released) {
                            ZenlerenPlayerControl2.this.cleanup();
                        }
                    }
                }, packet.getBytes());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }


    /**
     * With PolicyUtil enabled, stop() runs and cleanup waits for the stop reply; otherwise cleanup
     * runs at once.
     */
    @Override
    public synchronized void release() {
        super.release();
        if (PolicyUtil.isEnabled()) {
            this.stop();
        } else {
            this.cleanup();
        }

    }

    /**
     * Removes every pending message and closes the channel and session. Because handler and
     * controlChannel become null, a later start needs init to build the handler again.
     */
    public final void cleanup() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (controlChannel != null) {
            controlChannel.close();
            controlChannel = null;
        }

        if (session != null) {
            session.close();
            session = null;
        }

        playing = false;
    }


    /**
     * Sends a volume "decrease" event under the same guard as prepare(); the reply is only logged.
     */
    @Override
    public void play() {
        if (this.controlChannel == null || !playing && !paused) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("type", "volume");
        paramBuilder.put("event", "decrease");
        String content = paramBuilder.build();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setVolumeAction();
        String header = buildRequest(requestBuilder, content.length());
        String packet = header + content;
        controlChannel.send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "subVolume result-->" + response);
                if (response.contains("200")) {

                }


            }
        }, packet.getBytes());
    }

    /**
     * In mirror mode it pauses the mirror and warns 300005/300006. Otherwise it stops polling and
     * sends a pause request; a 200 reply clears playing and schedules onPause, and any other reply
     * reports 210020.
     */
    @Override
    public void pause() {
        if (mediaType == 2 && mirrorStarted) {
            mirror.pause();
            if (listener != null) {
                listener.onWarning(300005, 300006);
            }
            return;
        }

        // paused changes only when a "paused" state push arrives, so a repeated call before then
        // sends another request.
        if (controlChannel == null || paused) {
            return;
        }
        handler.removeMessages(120);

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("uuid", SessionManager.getInstance().getSessionId());
        String content = paramBuilder.build();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setPauseAction();
        String header = buildRequest(requestBuilder, content.length());
        String packet = header + content;
        controlChannel.send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response.contains("200")) {
                    ZenlerenPlayerControl2.this.playing = false;
                    schedulePause();
                } else {
                    reportResult(2, 210020, 210012);
                }

                Logger.info(TAG, "pause result-->" + response);
            }
        }, packet.getBytes());
    }


    /**
     * Resumes rather than seeks: mirror mode resumes the mirror and warns 300005/300007. Otherwise
     * it needs paused and sends a resume; a 200 reply posts onPlaying, and any other reply reports
     * 210040.
     */
    @Override
    public void seekBack() {
        if (mediaType == 2 && mirrorStarted) {
            mirror.resume();
            if (listener != null) {
                listener.onWarning(300005, 300007);
            }
            return;
        }
        if (controlChannel == null || !paused) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("uuid", SessionManager.getInstance().getSessionId());
        String content = paramBuilder.build();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setResumeAction();
        String header = buildRequest(requestBuilder, content.length());
        String packet = header + content;
        controlChannel.send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The playing and paused flags are left unchanged here; the next state push
                // updates them and restarts polling.
                if (response.contains("200")) {
                    notifyPlaying();
                } else {
                    reportResult(2, 210040, 210012);
                }
                Logger.info(TAG, "resume result-->" + response);
            }
        }, packet.getBytes());
    }

    /**
     * Seeks despite the override name, debounced by 300 ms: each call replaces the pending 130.
     * Example: calls with 10, 20 and 30 inside 300 ms send one seek to 30.
     */
    @Override
    public void setVolume(int seekPosition) {
        if (this.controlChannel == null) {
            return;
        }
        // the position request is sent from the handler, message 130
        handler.removeMessages(120);
        handler.removeMessages(130);
        handler.sendMessageDelayed(Message.obtain(null, 130, seekPosition, 0), 300);
    }

    /**
     * Sets the receiver volume property to the given value, guarded like prepare().
     */
    @Override
    public void setBrightness(int volume) {
        if (this.controlChannel == null || !playing && !paused) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("prop-type", "volume");
        paramBuilder.put("value", volume);
        String content = paramBuilder.build();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setSetVolumeAction();
        String header = buildRequest(requestBuilder, content.length());
        String packet = header + content;
        controlChannel.send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "result-->" + response);
                if (response.contains("200")) {

                }


            }
        }, packet.getBytes());
    }

    /**
     * Handles a duration-poll reply. It is ignored while not playing, which ends the loop, and
     * skipped when it has "readyToPlay". Otherwise it applies duration and position using Float,
     * so "12.5" is accepted and onProgress truncates it to 12.
     */
    public final void parseProgress(String reply) {
        if (!playing) {
            return;
        }
        if (!TextUtils.isEmpty(reply)) {
            try {
                // The reply bytes go through AppContext.decode before parsing. A null parse result
                // throws here and is logged.
                DecodedObject object = (DecodedObject) JsonParser.parse(AppContext.decode(reply.getBytes()));
                if (!object.has("readyToPlay")) {
                    String duration = "0";
                    String position = "0";
                    if (object.has("duration")) {
                        duration = object.get("duration").toString();
                    }

                    if (object.has("position")) {
                        position = object.get("position").toString();
                    }

                    try {
                        if (Float.valueOf(duration) > 0 && Float.valueOf(position) > 0) {
                            if (handler != null && handler.hasMessages(120)) {
                                handler.removeMessages(120);
                            }
                            this.duration = Float.valueOf(duration);
                            this.position = Float.valueOf(position);
                            if (listener != null) {
                                Logger.info(TAG, "reverse to uiduration : " + duration + "position : " + position);
                                listener.onProgress((int) this.duration, (int) this.position);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        // Reached whenever playing is true, even after an empty or failed reply, so the poll
        // continues every second.
        scheduleDurationQuery();
    }

    /**
     * Keeps at most one 120 message queued, 1000 ms ahead. Images (103) and a missing handler get
     * no polling.
     */
    public synchronized void scheduleDurationQuery() {
        if (handler == null || mediaType == 103) {
            return;
        }
        Logger.info(TAG, "get duration -->" + playing);
        try {
            handler.removeMessages(120);
            handler.sendEmptyMessageDelayed(120, 1000);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Builds the handler on the main looper, so all delayed work runs on the main thread.
     * Exceptions from any message are logged and never propagate.
     */
    public final void initHandler() {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 154: {
                            checkPlayMode();
                            break;
                        }
                        case 151: {
                            reportResult(0, 210010, 210012);
                            break;
                        }
                        case 149: {
                            Logger.info(TAG, "MSG_PLAY_SUCCESS");
                            reportState(5, true);
                            break;
                        }
                        case 150: {
                            Logger.info(TAG, "MSG_PLAYIING");
                            if (listener != null) {
                                listener.onPlaying();
                            }
                            break;
                        }
                        case 120: {
                            Logger.info(TAG, "-------------> play state " + ZenlerenPlayerControl2.this.playing);
                            RequestBuilder requestBuilder = new RequestBuilder();
                            requestBuilder.setDurationAction();
                            // A header-only request with content length 0.
                            String header = buildRequest(requestBuilder, 0);
                            Logger.info(TAG, "----------- handler start get duration  ----------");
                            controlChannel.send(new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    Logger.info(TAG, playing + "  get dration result-->" + response);
                                    // A reply ending in "failed" is dropped without rescheduling,
                                    // so polling stops until the next scheduleDurationQuery call.
                                    if (response.endsWith("failed")) {
                                    } else {
                                        ZenlerenPlayerControl2.this.parseProgress(response);
                                    }


                                }
                            }, header.getBytes());
                            break;
                        }
                        case 130: {
                            ParamBuilder paramBuilder = new ParamBuilder();
                            paramBuilder.put("type", "position");
                            paramBuilder.put("uuid", SessionManager.getInstance().getSessionId());
                            // arg1 carries the position passed to setVolume.
                            paramBuilder.put("seek-position", msg.arg1);
                            String content = paramBuilder.build();
                            RequestBuilder requestBuilder = new RequestBuilder();
                            requestBuilder.setSeekAction();
                            String header = buildRequest(requestBuilder, content.length());
                            String packet = header + content;
                            controlChannel.send(new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // Polling restarts after any seek reply, whatever its status.
                                    ZenlerenPlayerControl2.this.scheduleDurationQuery();
                                    Logger.info(TAG, "seek callback result-->" + response);
                                    if (response.contains("200")) {
                                        return;
                                    }
                                }
                            }, packet.getBytes());
                            break;
                        }
                        case 140: {
                            if (listener != null) {
                                listener.onPause();
                            }
                            break;
                        }
                        // Runs on a later pass of the main looper, after requestUpgrade has queued
                        // its request.
                        case 153: {
                            if (session != null) {
                                session.upgrade();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }

            }
        };
    }

    /**
     * Sends option 1 with the player info bean and option 2 with the session info, each only when
     * that data exists and a status listener is set.
     */
    public final void sendMediaInfo() {
        // If any of the name, id or bean is set, the bean is sent, a new one when none is set.
        if (!TextUtils.isEmpty(playerInfo.getName()) || -1 != playerInfo.getId() || playerInfo.getBean() != null) {
            PlayerInfoBean info = playerInfo.getBean() != null ? playerInfo.getBean() : new PlayerInfoBean();
            info.o(playerInfo.getName());
            info.q(1);
            info.r(sourceId);
            info.p(playerInfo.getId());
            info.s(SessionManager.getInstance().channelId);
            // In mirror mode the bean receives getUrl(); otherwise it receives the current session
            // id.
            if (2 == mediaType) {
                info.t(getUrl());
            } else {
                info.t(SessionManager.getInstance().getSessionId());
            }
            if (statusListener != null) {
                statusListener.sendEvent(commandCallback, 1, info);
            }

        }
        if (playerInfo.getSessionInfo() != null) {
            playerInfo.getSessionInfo().setSessionId(SessionManager.getInstance().getSessionId());
            String url = playerInfo.getSessionInfo().getUrl();
            if (!TextUtils.isEmpty(url)) {
                // The stored URL is replaced in place by its URLEncoder form, for example "a b"
                // becomes "a+b".
                playerInfo.getSessionInfo().setUrl(URLEncoder.encode(url));
            }
            if (statusListener != null) {
                statusListener.sendEvent(commandCallback, 2, playerInfo.getSessionInfo());
            }

        }
    }

    /**
     * Registering commandCallback is what routes the replies to sendEvent calls into its onResult.
     */
    @Override
    public void setStatusListener(ChannelController statusListener) {
        super.setStatusListener(statusListener);
        if (statusListener != null) {
            statusListener.addCallback(commandCallback);
        }
    }

    /**
     * Only stores the listener; every callback in this class checks it for null first.
     */
    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a live channel, a non-mirror mode and a content URL. It sends one item with the
     * session uuid and URL; music and video also carry a start position, which is clamped at 0, so
     * -5 becomes 0, while images carry none.
     */
    public void sendPlayOrder() {
        if (this.controlChannel == null || mediaType == 2 || TextUtils.isEmpty(playerInfo.getContentUrl())) {
            return;
        }

        int startPosition = playerInfo.getStartPosition() > 0 ? playerInfo.getStartPosition() : 0;
        String content = null;
        if (mediaType == 101 || mediaType == 102) {
            String type = "";
            if (mediaType == 101) {
                type = "music";
            } else {
                type = "video";
            }
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.put("media-type", type);
            paramBuilder.setCount("items", 1);
            paramBuilder.putItem("items", 0, "start-position", startPosition);
            paramBuilder.putItem("items", 0, "uuid", SessionManager.getInstance().getSessionId());
            paramBuilder.putItem("items", 0, "content-location", playerInfo.getContentUrl());
            paramBuilder.endArray("items");
            content = paramBuilder.build();
        } else {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.put("media-type", "image/url");
            paramBuilder.setCount("items", 1);
            paramBuilder.putItem("items", 0, "uuid", SessionManager.getInstance().getSessionId());
            paramBuilder.putItem("items", 0, "content-location", playerInfo.getContentUrl());
            paramBuilder.endArray("items");
            content = paramBuilder.build();
        }

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setPlayAction();
        String header = buildRequest(requestBuilder, content.length());
        String packet = header + content;
        Logger.info(TAG, "content  :  " + content);
        controlChannel.send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "send play order result-->" + response);
                // A 200 reply cancels the 3 s failure timer and posts 149; any other reply leaves
                // the timer to report failure.
                if (response.contains("200")) {
                    if (ZenlerenPlayerControl2.this.handler != null) {
                        ZenlerenPlayerControl2.this.handler.removeMessages(151);
                    }
                    ZenlerenPlayerControl2.this.notifyPlaySuccess();
                }
            }
        }, packet.getBytes());
    }

    /**
     * Removing first keeps at most one 149 pending.
     */
    public void notifyPlaySuccess() {
        if (this.handler != null) {
            this.handler.removeMessages(149);
            this.handler.sendEmptyMessage(149);
        }
    }

    /**
     * Also cancels the 151 failure timer, so a "playing" push counts as success even without a 200
     * play reply. onPlaying fires 500 ms later.
     */
    public void notifyPlaying() {
        if (this.handler != null) {
            this.handler.removeMessages(150);
            this.handler.removeMessages(151);
            this.handler.sendEmptyMessageDelayed(150, 500);
        }
    }

    /**
     * Clears playing, closes the session without setting it to null, stops polling, reports play
     * info, then zeroes position. paused and mediaType are left as they are.
     */
    public void resetPlayback() {
        this.playing = false;
        if (session != null) {
            session.close();
        }
        if (handler != null) {
            Logger.info(TAG, "stop get duration -->" + playing);
            handler.removeMessages(120);
        }
        this.reportPlayInfo();
        this.position = 0;
    }

    /**
     * Fires 151 after 3000 ms unless the play reply or a playing notice removes it first.
     */
    public void scheduleConnectTimeout() {
        if (this.handler != null) {
            this.handler.removeMessages(151);
            this.handler.sendEmptyMessageDelayed(151, 3000);
        }
    }

    /**
     * Delays onPause by 500 ms and collapses repeated calls into one message.
     */
    public void schedulePause() {
        if (handler != null) {
            handler.removeMessages(140);
            handler.sendEmptyMessageDelayed(140, 500);
        }
    }

    /**
     * The session is used here without a null check, so start() calls this only after "htv" has
     * opened one. Message 153 performs the upgrade on the handler after this request is queued.
     */
    public final void requestUpgrade() {
        // Built by hand rather than through buildRequest, so sequence does not advance and no
        // content type or uid header is set.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setUpgradeAction();

        requestBuilder.init();
        requestBuilder.setUserAgent("HappyCast5,0/500.0");
        requestBuilder.setMacHeader("0x" + SessionManager.getInstance().getMac());
        requestBuilder.setDeviceId(sourceId);
        requestBuilder.setEvent("event");
        requestBuilder.setTarget("Upgrade");
        requestBuilder.setContentLength("0");
        byte[] packet = requestBuilder.buildBytes(true);
        session.sendRequest(responseListener, packet);
        handler.removeMessages(153);
        // A 0 ms delay still defers the upgrade until after the current main-thread work.
        handler.sendEmptyMessageDelayed(153, 0);
    }

    /**
     * Always calls super.control first, then maps four action codes to status events: 1048629 to
     * 12, 1048631 to 15, 1048675 to 6 and 1048676 to 5. The first, third and fourth read datas[0],
     * so they need at least one argument.
     */
    @Override
    public void control(int actionType, Object... datas) {
        super.control(actionType, datas);
        // lastAction keeps 1048631 only until the next control action. Actions other than the four
        // shown only reach super.control.
        lastAction = -1;
        if (1048629 == actionType) {
            if (statusListener != null) {
                statusListener.sendEvent(commandCallback, 12, datas[0]);
            }
        } else if (1048631 == actionType) {
            lastAction = actionType;
            if (statusListener != null) {
                statusListener.sendEvent(commandCallback, 15);
            }
        } else if (1048675 == actionType) {
            if (statusListener != null) {
                statusListener.sendEvent(commandCallback, 6, datas[0]);
            }
        } else if (1048676 == actionType) {
            if (statusListener != null) {
                statusListener.sendEvent(commandCallback, 5, datas[0]);
            }
        }
    }

    /**
     * Clears the flag even when no mirror module is loaded.
     */
    public void stopMirror() {
        this.mirrorStarted = false;
        if (mirror != null) {
            mirror.stop();
        }

    }

    /**
     * Reads the receiver port, stores the session id for later reports, builds the handler and
     * loads the mirror module. Both initHandler and the module load come after super.init.
     */
    @Override
    public void init(Context context, com.hpplay.sdk.source.browse.b.b info, LelinkServiceInfo serviceInfo) {
        super.init(context, info, serviceInfo);
        try {
            // The returned value is not used; only a thrown exception is logged.
            SessionManager.getInstance().getDeviceId();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        try {
            // A missing or non-numeric "lelinkport" leaves zenlerenPort at 0 and is only logged.
            zenlerenPort = Integer.valueOf(info.A().get("lelinkport"));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // start reads this key when it schedules a report for a play that was left with a position
        // above 0.
        PreferenceStore.getInstance().put("key_cur_report_uri", SessionManager.getInstance().getSessionId());
        Logger.info(TAG, "===>" + zenlerenPort);
        // Must run before start, which uses the handler without a null check.
        initHandler();

        // Loaded last; pause, seekBack and stopMirror use it while mirroring.
        mirror = ModuleLoader.loadMirrorManager(context);
    }

}
