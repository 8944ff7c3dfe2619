/*
 * Drives media, photo, mirror, screenshot and touch-control sessions on a network receiver through
 * text requests that DidlBuilder formats and MessageSender connections carry. init reads the
 * channel and port extras, may open a second control connection, creates the event session and a
 * main-looper Handler, so it must run before start. start picks a path from the device type:
 * screenshot, direct mirror, or a connect that for most types upgrades mConnection into an event
 * channel whose "Switching Protocols" reply posts message 154 to run dispatchPlay. Replies are
 * judged by substring ("200", "401"), and timers, duration polling, seeks and keep-alive all pass
 * through numbered Handler messages on the main thread. stop, release and releaseResources share
 * the released flag, the senders and the handler, so teardown can wait for a stop reply.
 */
package app.im.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.data.BrowserInfo;

import app.data.parser.DecodedObject;
import app.data.parser.JsonParser;
import app.zenleren.base.utils.ScreenUtil;
import app.zenleren.source.core.Modules.ModuleLoader;
import app.zenleren.source.core.Toolkit.DeviceIdProvider;
import app.zenleren.source.core.Toolkit.Logger;
import app.zenleren.source.core.Toolkit.PolicyUtil;
import app.sdk.api.PlayerListener;
import app.zenleren.source.core.bean.ControlEvent;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.picture.AppContext;
import app.picture.PictureUtil;
import app.zenleren.source.core.protocol.BinaryCallback;
import app.zenleren.source.core.protocol.DidlBuilder;
import app.zenleren.source.core.protocol.MessageSender;
import app.zenleren.source.core.protocol.MessageSender.ConnectCallback;
import app.zenleren.source.core.protocol.ParamBuilder;
import app.zenleren.source.core.protocol.ProjectionSession;
import app.zenleren.source.core.protocol.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * playerInfo, listener, mirror, mirrorStarted, released, sourceId and context are not declared
 * here and come from BasePlayer; this class fills them in through init and start and reads them
 * from every request path.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ZenlerenPlayerControl extends BasePlayer {

    /**
     * Main control connection for play, pause, resume, stop, seek, duration and photo requests;
     * releaseResources sets it to null, after which the methods that test it return early.
     */
    public MessageSender mControlMessageSender = new MessageSender();
    /**
     * Used only by sendScreenShot; it connects for each screenshot and is closed in the data
     * callback, so it never stays open between requests.
     */
    public MessageSender mScreenShotSender = new MessageSender();
    /**
     * Event connection that sendUpgradeEvent upgrades; eventCallback receives its pushes, and
     * stop-type events close it.
     */
    public ProjectionSession mConnection;
    public int mAirplayPort;
    public String mChannel;
    public String mHost;
    /**
     * Holds the total length: parseProgress takes it from the field before "position",
     * eventCallback from "Duration".
     */
    public int duration = 0;
    /**
     * Holds the current position; start reports the previous session only while this is above
     * zero, and resetPlayback zeroes it so that report happens once.
     */
    public int duration2 = 0;
    /**
     * Set true by a 200 reply to resume or a "playing" event; parseProgress ignores replies and
     * stops polling while it is false.
     */
    public boolean playing = false;
    public Handler handler;
    /**
     * Read from playerInfo in start; dispatchPlay, sendPlayRequest, sendControlEvent and the event
     * handling branch on the values 2, 101, 102 and 103.
     */
    public int deviceType;
    public String deviceId = "";
    /**
     * Raw token from the player extras; sendPlayRequest and sendPicture overwrite it with their
     * encoded forms before sending.
     */
    public String authToken = null;
    /**
     * authRealm, authNonce, method and requestUri are filled from the last line of a 401 reply and
     * fed to AppContext.buildDigestAuth on the next photo upload.
     */
    public String authRealm;
    public String authNonce;
    public String method;
    public String requestUri;
    /**
     * Starts as the media-control agent and is replaced in init for channels matching the two
     * listed markers; control events, resume and pause send it.
     */
    public String USER_AGENT = "MediaControl/1.0";
    /**
     * Second connection on the "lelinkport" port; init sets it to null when the receiver version
     * is empty or starts at '6' or above, or when its connect fails, and prepare, play and
     * setBrightness then fall back to the main sender.
     */
    public MessageSender mControlProtocolSender = new MessageSender();
    public ThreadPoolExecutor mThreadPool;
    /**
     * The same deque object backs each pool that ensureExecutor creates, so trimming it or
     * clearing it in stop affects whichever pool is current.
     */
    public BlockingQueue<Runnable> mTaskQueue = new LinkedBlockingDeque<>();
    /**
     * Set by stop and cleared by start; PhotoTask checks it after decoding so a stop during the
     * slow part drops the upload.
     */
    public boolean stopped = false;
    /**
     * True when the channel mentions "dongle"; it sends device type 2 through a connect before
     * mirroring and lets large photo files be downsampled.
     */
    public boolean isDongle;

    @Override
    public void init(Context context, BrowserInfo info, LelinkServiceInfo serviceInfo) {
        super.init(context, info, serviceInfo);
        try {
            // A failure here is only logged and deviceId keeps its empty default, which then goes
            // into the play and photo headers.
            deviceId=SessionManager.getInstance().getDeviceId();
        }catch (Exception e){
            Logger.error("ZenlerenPlayerControl", e);
        }
        // The session id stored here is what start passes to reportEvent for the previous
        // session's report.
        PreferenceStore.getInstance().putString("key_cur_report_uri", SessionManager.getInstance().getSessionId());
        try {
            // A missing "channel" leaves mChannel null; the isEmpty checks then skip both the
            // agent swap and the dongle flag.
            mChannel = (String) info.getExtraInfo().get("channel");
            if (!TextUtils.isEmpty(mChannel) && (mChannel.contains("5.0.1.6") || mChannel.contains("5.2.1.1"))){
                USER_AGENT = "HappyCast3,1";
            }
            if (!TextUtils.isEmpty(mChannel) && mChannel.contains("dongle")){
                isDongle = true;
            }
            // Integer.valueOf throws on a missing or non-numeric "airplay" extra; the catch skips
            // the rest of this block, but mHost, mConnection and the handler are still set below
            // with the port left as it was.
            mAirplayPort = Integer.valueOf((String) info.getExtraInfo().get("airplay"));
            String versionNum = AppContext.getVersionName(mChannel);
            Logger.info("ZenlerenPlayerControl", "version nums : " + versionNum);
            // Only the first character is compared: a version such as "5.2" keeps the second
            // connection, while "6.0" or an empty string drops it.
            if (TextUtils.isEmpty(versionNum) || versionNum.charAt(0) >= '6'){
                mControlProtocolSender = null;
            }else {
                String controlPort = (String) info.getExtraInfo().get("lelinkport");
                if (!TextUtils.isEmpty(controlPort)){
                    // The connect finishes later in the callback; until a non-"success" result
                    // clears the field, requests may still be routed through this sender.
                    mControlProtocolSender.connect(info.getIp(), Integer.valueOf(controlPort), new ConnectCallback() {
                        @Override
                        public void onConnect(String result) {
                            Logger.info("ZenlerenPlayerControl", "mControlProtocolSender connect state --> " + result);
                            if (!TextUtils.equals(result, "success")){
                                mControlProtocolSender = null;
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            Logger.error("ZenlerenPlayerControl", e);
        }
        mHost = info.getIp();
        Logger.info("ZenlerenPlayerControl", "===>" + mAirplayPort);
        // The event session is built here once per init and reused by later starts; releaseSender
        // only closes it.
        mConnection = new ProjectionSession(info.getIp(), mAirplayPort);
        // Needs the context set by super.init, because the Handler is bound to that context's main
        // looper.
        createHandler();
        mirror = ModuleLoader.loadMirrorManager(context);
    }

    @Override
    public synchronized void start() {
        // A fresh source id is taken before super.start and before any request is built, so every
        // header in this session carries the same value.
        sourceId = DeviceIdProvider.getSourceId();
        super.start();
        // This runs before deviceType is reassigned below, so the report carries the previous
        // session's device type together with the stored session id.
        if (duration2 > 0){
            reportEvent(PreferenceStore.getInstance().getString("key_cur_report_uri", ""),deviceType);
        }
        Logger.info("ssid", sourceId);
        stopped = false;
        deviceType = playerInfo.getDeviceType();

        // A non-empty path in this extra turns the call into a screenshot only; no play connection
        // is made and checkPlayInfo is skipped.
        if(playerInfo.getExtra(1048601) != null && !TextUtils.isEmpty(playerInfo.getExtra(1048601).toString())){
            String path = playerInfo.getExtra(1048601).toString();
            sendScreenShot(path);
            return;
        }
        Object token = playerInfo.getExtra(65542, null);
        if(token != null){
            authToken = token.toString();
        }
        // For type 103 with a live connection and this extra set, the photo is sent over the
        // existing connection without closing and reconnecting.
        if (deviceType == 103 && mControlMessageSender.isConnected() && (Boolean) playerInfo.getExtra(1048610)){
            dispatchPlay();
            return;
        }
        // Closes the event session and control connection from any earlier start so the connect
        // below starts from a closed state on the same objects.
        releaseSender();
        // Non-dongle type 2 mirrors without any control connection; dongles fall through to
        // connect first.
        if (2 == deviceType && !isDongle){
            dispatchPlay();
            return;
        }
        mControlMessageSender.connect(mHost, mAirplayPort, new ConnectCallback() {

            @Override
            public void onConnect(String result) {
                try {
                    // For type 2 the event channel is not used: on success dispatchPlay is posted
                    // so the mirror starts on the main thread, otherwise a failure is reported at
                    // once.
                    if (2 == deviceType){
                        if(handler != null && result.equals("success")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dispatchPlay();
                                }
                            });
                        } else {
                            reportResult(1, 210010, 210012);
                        }
                        return;
                    }
                    // Other types do not dispatch here; sendUpgradeEvent opens the event channel
                    // and its "Switching Protocols" reply sends message 154, which calls
                    // dispatchPlay.
                    if (TextUtils.equals(result, "success")) {
                        if (handler != null) {
                            sendUpgradeEvent();
                        }
                    } else {
                        // A failed connect arms the 3-second timeout, whose message 151 reports
                        // the failure.
                        scheduleTimeout();
                    }
                }catch (Exception e){
                    Logger.error("ZenlerenPlayerControl", e);
                }
            }

        });
        // Runs right after the asynchronous connect is issued, not after it completes.
        checkPlayInfo();
    }

    /**
     * Only start calls this, and only on the connect path; the screenshot and direct-dispatch
     * returns skip it.
     */
    public final void checkPlayInfo(){
        // header, play index or play data set: report a failure
        if (!TextUtils.isEmpty(playerInfo.getHeader()) || -1 != playerInfo.getPlayIndex() || playerInfo.getPlayData() != null){
            reportResult(0, 210010, 22100);
        }
    }

    /**
     * Reached directly from start, from the posted runnable, or from message 154; each path
     * expects the handler set up by createHandler.
     */
    public final void dispatchPlay() {
        // Drops any pending duration poll left from an earlier session before the new request goes
        // out.
        handler.removeMessages(120);
        switch (deviceType) {
            case 101:
            case 102:
                // An active mirror is stopped first so media playback does not overlap with it.
                if (mirrorStarted){
                    cancelMirror();
                }
                sendPlayRequest();
                // The timeout stays armed until a 200 or 401 reply to the play request removes
                // message 151; any other reply re-arms it.
                scheduleTimeout();
                break;
            case 2:
                handler.removeMessages(120);
                // Type 2 is handed to checkAndMirror with the raw token from start.
                checkAndMirror(authToken);
                break;
            case 103:
                handler.removeMessages(120);
                if (mirrorStarted){
                    cancelMirror();
                }
                // The photo is decoded and sent on the pool thread, not on the caller's thread.
                startPhotoTask();
                break;
        }
    }

    /**
     * The objects are kept, only closed, so start can connect the same mControlMessageSender
     * again.
     */
    public final void releaseSender() {
        if (mConnection != null) {
            mConnection.close();
        }
        mControlMessageSender.close();
    }


    public final void cancelMirror() {
        // The flag is cleared before stopping so stop, pause and seekBack stop treating the
        // session as a mirror even if stopMirror throws.
        mirrorStarted = false;
        if (mirror != null){
            mirror.stopMirror();
        }
    }

    public void sendControlEvent(ControlEvent event){
        if (event == null){
            return;
        }
        // Only type 103 sessions forward control events; events for other types are dropped
        // without a reply.
        if (deviceType == 103){
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.put("control-type", event.getType());
            paramBuilder.putInt("real-width", event.getRealWidth());
            paramBuilder.putInt("real-height", event.getRealHeight());
            paramBuilder.putInt("display-width", event.getDisplayWidth());
            paramBuilder.putInt("display-height", event.getDisplayHeight());
            paramBuilder.putInt("position-x", event.getPositionX());
            paramBuilder.putInt("position-y", event.getPositionY());
            paramBuilder.putInt("angle", event.getAngle());
            paramBuilder.put("uuid", sourceId);
            // The body is built first because the header needs its length.
            String content = paramBuilder.build();
            DidlBuilder builder = new DidlBuilder();
            builder.beginPost();
            // getBytes uses the platform default charset, so the length counts encoded bytes; with
            // a multi-byte charset it can exceed the string length.
            builder.setContentLength(content.getBytes().length + "");
            builder.setUserAgent(USER_AGENT);
            builder.setSourceId(sourceId);
            String head = builder.buildString(true);
            // Header and body go out as one buffer, unlike play and photo uploads, which pass them
            // as two.
            String cmd = head + content;
            if (mControlMessageSender != null){
                mControlMessageSender.send(new ResponseCallback(){
                    @Override
                    public void onResponse(String result) {
                        Logger.info("ZenlerenPlayerControl", "result-->" + result);
                    }
                }, cmd.getBytes());
            }
        }
    }

    @Override
    public void stop() {
        // While a mirror is active, stop only ends the mirror. No stop request is sent, so after
        // release() the resources are freed here.
        if (mirrorStarted) {
            cancelMirror();
            if (released) {
                releaseResources();
            }
            return;
        }
        // Set first so a PhotoTask still decoding sees it and skips the upload.
        stopped = true;
        if (mThreadPool != null) {
            try {
                // The pool's queue is mTaskQueue, so waiting photo tasks are dropped and
                // shutdownNow interrupts the running one; ensureExecutor builds a new pool on the
                // next photo.
                mThreadPool.getQueue().clear();
                mThreadPool.shutdownNow();
                mTaskQueue.clear();
            } catch (Exception e) {
                Logger.error("ZenlerenPlayerControl", e);
            }
        }
        playing = false;
        Logger.info("ZenlerenPlayerControl", "stop00---");
        if (mControlMessageSender != null) {
            try {
                if (handler != null){
                    // Stops the duration poll so no get-duration request follows the stop request.
                    handler.removeMessages(120);
                }
                DidlBuilder builder = new DidlBuilder();
                builder.beginStop();
                builder.setContentLength("0");
                builder.setUserAgent("MediaControl/1.0");
                builder.setSourceId(sourceId);
                byte[] buffer = builder.buildBytes(true);
                mControlMessageSender.send(new ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // The report and reset run only once the receiver answers; if no reply
                            // ever comes, listener.onStop is never called.
                            resetPlayback();
                            Logger.info("ZenlerenPlayerControl", "stop result-->" + result);
                            if (listener != null) {
                                listener.onStop();
                            }
                            // When release() already ran, cleanup waits until here so the stop
                            // request is not cut off by closing the connection.
                            if (released) {
                                releaseResources();
                            }
                        }catch (Exception e){
                            Logger.error("ZenlerenPlayerControl", e);
                        }
                    }
                }, buffer);
            }catch (Exception e){
                Logger.error("ZenlerenPlayerControl", e);
            }

        }
    }

    @Override
    public void seekBack() {
        // Acts as resume: an active type 2 mirror resumes locally and reports event 300005 with
        // 300007 instead of sending a request.
        if (deviceType == 2 && mirrorStarted){
            mirror.resumeMirror();
            if (listener != null){
                listener.onEvent(300005, 300007);
            }
            return;
        }
        // Skipped while already playing, so repeated resumes do not send duplicate requests.
        if (mControlMessageSender == null || playing) {
            return;
        }
        DidlBuilder builder = new DidlBuilder();
        builder.beginResume();
        builder.setContentLength("0");
        builder.setUserAgent(USER_AGENT);
        builder.setSourceId(sourceId);
        byte[] buffer = builder.buildBytes(true);
        mControlMessageSender.send(new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                if (result.contains("200")) {
                    playing = true;
                    // Message 150 fires after 500 ms and calls listener.onPlaying; it also removes
                    // a pending timeout.
                    schedulePlayingCheck();
                } else {
                    reportResult(2, 210040, 210012);
                }
                Logger.info("ZenlerenPlayerControl", "result-->" + result);
                // Restarts the 1-second poll whatever the reply; if playing stayed false,
                // parseProgress drops the first reply and does not reschedule, so the loop ends
                // there.
                requestDuration();
            }
        }, buffer);
    }

    @Override
    public void pause() {
        // Pausing an active type 2 mirror stays local and reports event 300005 with 300006.
        if (deviceType == 2 && mirrorStarted){
            mirror.pauseMirror();
            if (listener != null){
                listener.onEvent(300005, 300006);
            }
            return;
        }
        if (mControlMessageSender == null) {
            return;
        }
        // Unlike most callers this uses handler without a null check, so it relies on
        // releaseResources not having run.
        handler.removeMessages(120);
        DidlBuilder builder = new DidlBuilder();
        builder.beginPause();
        builder.setContentLength("0");
        builder.setUserAgent(USER_AGENT);
        builder.setSourceId(sourceId);
        byte[] buffer = builder.buildBytes(true);
        mControlMessageSender.send(new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                if (result.contains("200")) {
                    playing = false;
                    // Message 140 is delivered after 500 ms and calls listener.onPause.
                    scheduleDurationPoll();
                } else {
                    reportResult(2, 210020, 210012);
                }
                Logger.info("ZenlerenPlayerControl", "result-->" + result);
            }
        }, buffer);
    }

    /**
     * Zeroing duration2 after the report is what stops the next start from reporting this session
     * a second time.
     */
    public final void resetPlayback() {
        reportPlayInfo();
        this.duration2 = 0;
    }



    @Override
    public void prepare() {
        // The guard tests the main sender even though the request may go through
        // mControlProtocolSender below.
        if(mControlMessageSender == null){
            return;
        }
        DidlBuilder builder = new DidlBuilder();
        builder.beginGet();
        builder.setUserAgent("HappyCast3,1");
        builder.setContentLength("0");
        builder.setSourceId(sourceId);
        byte[] buffer = builder.buildBytes(true);
        if (mControlProtocolSender != null){
            // The reply is only logged; no state changes on success or failure.
            mControlProtocolSender.send(volumeCallback, buffer);
        }else {
            mControlMessageSender.send(volumeCallback, buffer);
        }
    }

    @Override
    public void play() {
        if(mControlMessageSender == null){
            return;
        }
        DidlBuilder builder = new DidlBuilder();
        builder.beginPlay();
        builder.setUserAgent("HappyCast3,1");
        builder.setContentLength("0");
        builder.setSourceId(sourceId);
        byte[] buffer = builder.buildBytes(true);
        // Same routing as prepare: the second connection when init kept it, otherwise the main
        // one.
        if (mControlProtocolSender != null){
            mControlProtocolSender.send(volumeCallback, buffer);
        }else {
            mControlMessageSender.send(volumeCallback, buffer);
        }
    }

    public ResponseCallback volumeCallback = new ResponseCallback() {
        @Override
        public void onResponse(String result) {
            Logger.info("ZenlerenPlayerControl", "volume control result-->" + result);
        }
    };

    /**
     * 发送索引 url 等 为字节数据
     */
    public void sendPlayRequest() {
        // Does nothing once releaseResources has cleared the sender; types 2 and 103 have their
        // own paths in dispatchPlay.
        if(mControlMessageSender == null) {
            return;
        }
        if (deviceType == 2 || deviceType == 103){
            return;
        }
        int position = 0;
        // Zero or negative start positions are sent as 0.
        if (playerInfo.getStartPosition() > 0){
            position = playerInfo.getStartPosition();
        }

        // A non-empty token is replaced by its encoded form and an empty one becomes null before
        // it goes into the header.
        if (!TextUtils.isEmpty(authToken)) {
            authToken = AppContext.encodeToken(authToken);
        } else {
            authToken = null;
        }
        DidlBuilder builder = new DidlBuilder();
        builder.setUrl(playerInfo.getPlayUrl());
        builder.setStartPosition(position + "");
        builder.setUrlId(SessionManager.getInstance().getSessionId());
        // The plain body holds URL, start position and session id; it is built before the header
        // because the header carries its byte length.
        byte[] content = builder.buildBytes(true);
        //协议
        DidlBuilder headerBuilder = new DidlBuilder();
        headerBuilder.beginParameters();
        headerBuilder.setContentType("text/parameters");
        headerBuilder.setContentLength(content.length + "");
        // Type 101 sends an audio user agent, other types the media-control one.
        headerBuilder.setUserAgent(101 == deviceType ? "HappyCast/Audio 1.0" : "MediaControl/1.0");
        headerBuilder.setAuthorization(authToken);
        headerBuilder.setSourceId(sourceId);
        headerBuilder.endHeaders();
        String model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        headerBuilder.setDeviceModel(model);
        headerBuilder.setDeviceId(deviceId);
        headerBuilder.setAppKey(SessionManager.getInstance().appKey);
        headerBuilder.setHid(SessionManager.getInstance().getHid());
        headerBuilder.setUid(SessionManager.getInstance().getUid());
        headerBuilder.setPlatform("Android");
        byte[] buffer = headerBuilder.buildBytes(true);
        //判断自定义http头请求
        if (playerInfo.getHeader() == null || TextUtils.isEmpty(playerInfo.getHeader())){

        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startPosition", position);
                jsonObject.put("playUrl", playerInfo.getPlayUrl());
                jsonObject.put("urlId", SessionManager.getInstance().getSessionId());
                jsonObject.put("header", playerInfo.getHeader());
                // With a custom header the body is replaced by JSON holding the same fields plus
                // the header, and the request header is rebuilt for it without an Authorization
                // line.
                content = jsonObject.toString().getBytes();
                DidlBuilder didlBuilder = new DidlBuilder();
                didlBuilder.beginPlayParams();
                didlBuilder.setContentType("text/parameters");
                didlBuilder.setContentLength(content.length + "");
                didlBuilder.setUserAgent(101 != deviceType ? "MediaControl/1.0" : "HappyCast/Audio 1.0");
                didlBuilder.setSourceId(sourceId);
                didlBuilder.endHeaders();
                String deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                didlBuilder.setDeviceModel(deviceModel);
                didlBuilder.setDeviceId(deviceId);
                didlBuilder.setAppKey(SessionManager.getInstance().appKey);
                didlBuilder.setHid(SessionManager.getInstance().getHid());
                didlBuilder.setUid(SessionManager.getInstance().getUid());
                didlBuilder.setPlatform("Android");
                buffer = didlBuilder.buildBytes(true);
            }catch (Exception e){
                Logger.error("ZenlerenPlayerControl", e);
                // On a JSON error nothing is sent; the timeout armed in dispatchPlay still fires
                // after 3 seconds and reports the failure.
                return;
            }
        }
        Logger.info("ZenlerenPlayerControl", "protocol  : " + new String(buffer));
        Logger.info("ZenlerenPlayerControl", "content  :  " + new String(content));
        mControlMessageSender.send(new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                Logger.info("ZenlerenPlayerControl", "result-->" + result);
                // A 200 starts the 1-second duration poll and cancels the pending timeout.
                if (result.contains("200")) {
                    requestDuration();
                    if (handler != null){
                        handler.removeMessages(151);
                    }
                } else if (result.contains("401")){
                    if (handler != null){
                        handler.removeMessages(151);
                    }
                    if (listener != null){
                        // keep the digest challenge values for the next request
                        String[] headers = result.split("\r\n");
                        // The challenge is read from the last CRLF-separated line. The text
                        // between the first '=' and the first ',' (minus the character before the
                        // comma) is one value, and the text after the next '=' is the other.
                        // Quotes are stripped from both. A line without a ',' after the '=' keeps
                        // no challenge.
                        if (headers != null && headers.length > 0){
                            // For a last line such as realm="r1", nonce="n1" the first '=' is
                            // after realm and the comma follows "r1", so authRealm becomes r1 and
                            // authNonce becomes n1.
                            String auth = headers[headers.length - 1];
                            // Requiring the comma beyond '=' + 1 keeps the substring range below
                            // from being empty or reversed; a line such as a=, is skipped.
                            if (!TextUtils.isEmpty(auth) && auth.indexOf(",") > auth.indexOf("=") + 1){
                                int nonceStart = auth.indexOf("=");
                                int realmStart = auth.indexOf(",");
                                String nonce = auth.substring(nonceStart + 1, realmStart - 1);
                                nonce = nonce.replace("\"", "");
                                String realm = auth.substring(realmStart + 1);
                                int realmPos = realm.indexOf("=");
                                realm = realm.substring(realmPos + 1);
                                realm = realm.replace("\"", "");
                                authRealm = nonce;
                                authNonce = realm;
                                // method and requestUri are stored so the digest can be computed
                                // later from these values.
                                method = "POST";
                                requestUri = "/play";
                                Logger.info("ZenlerenPlayerControl", "author  :  " + auth);
                            }
                        }
                       // The error is reported only when a listener is set, and only then is the
                       // challenge stored.
                       listener.onError(210010, 211026);
                    }
                }else {
                    // Replies other than 200 and 401 re-arm the 3-second timeout instead of
                    // failing at once.
                    scheduleTimeout();
                }
            }
        }, buffer, content);
    }

    @Override
    public void setVolume(int seekPosition) {
        if(mControlMessageSender == null){
            return;
        }
        // Both the duration poll and any earlier pending seek are cancelled; for example calls at
        // 0, 100 and 250 ms with 10, 20 and 30 send only 30, at about 550 ms.
        handler.removeMessages(120);
        handler.removeMessages(130);
        // This slot carries the seek, as in ZenlerenPlayerControl2; setBrightness sends the volume.
        // Seeks are debounced. Each call replaces the pending 130 message, and only the last value
        // within 300 ms is sent, as arg1.
        handler.sendMessageDelayed(Message.obtain(null, 130, seekPosition, 0), 300);
    }

    @Override
    public void setBrightness(int volume) {
        if(mControlMessageSender == null){
            return;
        }
        // The volume request is built as a template; String.format below fills in the level, for
        // example 35 becomes "35".
        DidlBuilder builder = new DidlBuilder();
        builder.beginVolume();
        builder.setUserAgent("HappyCast3,1");
        // A fixed id string is sent here instead of sourceId, with sequence "1".
        builder.setSourceId("1bd6ceeb-fffd-456c-a09c-996053a7a08c");
        builder.setSequence("1");
        builder.setContentLength("0");
        String head  = builder.buildString(true);
        head = String.format(head, volume + "");
        byte[] headerBuffer = head.getBytes();
        if (mControlProtocolSender != null){
            mControlProtocolSender.send(volumeCallback, headerBuffer);
        }else {
            mControlMessageSender.send(volumeCallback, headerBuffer);
        }
    }

    /**
     * Removing before sending keeps at most one pending poll, so repeated calls within a second
     * collapse into one request.
     */
    public synchronized void requestDuration() {
        if (handler != null){
            Logger.info("ZenlerenPlayerControl", "get duration -->" + playing);
            try {
                handler.removeMessages(120);
                // Message 120 sends get-duration and its reply goes to parseProgress, which calls
                // this again, making a 1-second loop while playing stays true.
                handler.sendEmptyMessageDelayed(120, 1000);
            }catch (Exception e){
                Logger.error("ZenlerenPlayerControl", e);
            }
        }
    }

    public void schedulePlayingCheck() {
        if (handler != null) {
            // Clears any earlier playing notice and the timeout, so success cancels the failure
            // report before onPlaying fires 500 ms later.
            handler.removeMessages(150);
            handler.removeMessages(151);
            handler.sendEmptyMessageDelayed(150, 500);
        }
    }

    public void scheduleTimeout() {
        if (handler != null) {
            // Re-arming replaces the earlier timeout, so the 3 seconds count from the latest call.
            handler.removeMessages(151);
            handler.sendEmptyMessageDelayed(151, 3000);
        }
    }

    public void scheduleDurationPoll() {
        if (handler != null) {
            // Message 140 is handled by calling listener.onPause 500 ms later.
            handler.removeMessages(140);
            handler.sendEmptyMessageDelayed(140, 500);
        }
    }

    public void startPhotoTask() {
		// The pool has one core thread and an unbounded deque, so queued tasks wait for that one
		// thread instead of starting a second.
		ensureExecutor();
		mThreadPool.execute(new PhotoTask());
	}

    public final void sendScreenShot(String path){
        Logger.info("ZenlerenPlayerControl", "startScreenShot ");
        // A new connection is opened for each screenshot, on the same host and port as playback.
        mScreenShotSender.connect(mHost, mAirplayPort, new ConnectCallback() {
            @Override
            public void onConnect(String result) {
                Logger.info("ZenlerenPlayerControl", "connect successful ");
                if (TextUtils.equals(result, "success")){
                    DidlBuilder builder = new DidlBuilder();
                    builder.beginScreenShot();
                    builder.setContentLength("0");
                    builder.setUserAgent("HappyCast3,1");
                    builder.setSourceId(sourceId);
                    byte[] buffer = builder.buildBytes(true);
                    mScreenShotSender.send(new BinaryCallback() {
                        @Override
                        public void onData(int state, byte[] buffer) {
                            // The connection is closed on every data callback before the state is
                            // checked.
                            super.onData(state, buffer);
                            mScreenShotSender.close();
                            Logger.info("ZenlerenPlayerControl", "data call back " + (buffer == null));
                            // Only state 1 produces an event: 300002 with 300003 after the bytes
                            // are saved, or 300004 when none arrived; other states report nothing.
                            if (state == 1){
                                if (buffer != null && buffer.length > 0){
                                    PictureUtil.saveBytesToFile(buffer, path);
                                    if (listener != null){
                                        listener.onEvent(300002, 300003);
                                    }
                                }else {
                                    if (listener != null){
                                        listener.onEvent(300002, 300004);
                                    }
                                }
                            }
                        }
                    },buffer);
                }else {
                    // A failed connect reports the same 300002/300004 event as an empty reply.
                    if (listener != null){
                        listener.onEvent(300002, 300004);
                    }
                    Logger.info("ZenlerenPlayerControl", "connect failed ");
                }
            }
        });
    }

    public final void ensureExecutor() {
		// Double-checked under the class lock, which all instances share, so only one pool is
		// built even if two threads race here.
		if (mThreadPool == null || mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
            synchronized(ZenlerenPlayerControl.class) {
                if (mThreadPool == null || mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    ThreadPoolExecutor.DiscardOldestPolicy rejectHandle = new ThreadPoolExecutor.DiscardOldestPolicy();
                    // The new pool reuses mTaskQueue; DiscardOldestPolicy would drop the oldest
                    // waiting task if the pool rejected one.
                    mThreadPool = new ThreadPoolExecutor(1, 2, 3L, TimeUnit.SECONDS, mTaskQueue, threadFactory, rejectHandle);
                }
            }
        } else {
            // With a live pool, waiting tasks are trimmed from the head to two; for example five
            // waiting lose the three oldest, and the task about to be added makes three.
            if (mTaskQueue.size() > 2) {
                int excess = mTaskQueue.size() - 2;
                int i = 0;
                while (i < excess) {
                    mTaskQueue.poll();
                    i++;
                }
            }
            Logger.info("ZenlerenPlayerControl", "thread size : " + mTaskQueue.size());
        }
    }

    public final void createHandler() {
        // Bound to the main looper, so every timer, seek, poll and dispatchPlay driven by a
        // message runs on the main thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any exception in a case is logged so one failing message does not stop later
                // ones.
                try {
                    switch (msg.what) {
                        case 149:
                            Logger.info("ZenlerenPlayerControl", "MSG_PLAY_SUCCESS");
                            reportState(1, true);
                            break;
                        case 150:
                            Logger.info("ZenlerenPlayerControl", "MSG_PLAYIING");
                            if (listener != null){
                                listener.onPlaying();
                            }
                            break;
                        case 151:
                            // Message 151 is the 3-second timeout; it reports failure unless a
                            // reply removed it first.
                            reportResult(0, 210010, 210012);
                            break;
                        case 120:
                            Logger.info("ZenlerenPlayerControl", "------------->");
                            DidlBuilder builder = new DidlBuilder();
                            builder.beginGetDuration();
                            builder.setContentType("text/x-apple-plist+xml");
                            builder.setContentLength("0");
                            builder.setUserAgent("MediaControl/1.0");
                            builder.setSourceId(sourceId);
                            byte[] buffer = builder.buildBytes(true);
                            Logger.info("ZenlerenPlayerControl", "----------- handler start get duration  ----------");
                            // The reply goes to parseProgress, which decides whether to keep
                            // polling.
                            mControlMessageSender.send(new ResponseCallback() {
                                @Override
                                public void onResponse(String result) {
                                    Logger.info("ZenlerenPlayerControl", playing + "  get dration result-->" + result);
                                    parseProgress(result);
                                }
                            }, buffer);
                            break;
                        case  140:
                            if (listener != null){
                                listener.onPause();
                            }
                            break;
                        case 130:
                            DidlBuilder  seekBuilder = new DidlBuilder();
                            seekBuilder.beginSeek();
                            seekBuilder.setContentLength("0");
                            seekBuilder.setUserAgent("MediaControl/1.0");
                            seekBuilder.setSourceId(sourceId);
                            String seekRequest = seekBuilder.buildString(true);
                            // The template from buildString takes the seek target through
                            // String.format, using arg1 from setVolume.
                            seekRequest = String.format(seekRequest, msg.arg1 + "");
                            byte[] seekBuffer = seekRequest.getBytes();
                            mControlMessageSender.send(new ResponseCallback() {
                                @Override
                                public void onResponse(String result) {
                                    // The poll restarts whatever the seek reply says.
                                    requestDuration();
                                    Logger.info("ZenlerenPlayerControl", "seek callback result-->" + result);
                                    if (result.contains("200")){

                                    }else {

                                    }
                                }
                            }, seekBuffer);
                            break;
                        case 153:
                            if (mConnection != null) {
                                // Sent once, 500 ms after the upgrade request; nothing here
                                // reschedules it.
                                mConnection.keepAlive();
                            }
                            break;
                        case 154:
                            // Message 154 comes from the upgrade reply, so the play request starts
                            // only once the event channel is up.
                            dispatchPlay();
                            break;
                    }
                }catch (Exception e){
                    Logger.error("ZenlerenPlayerControl", e);
                }
            }
        };
    }

    public final void parseProgress(String positionData) {
        // Returns without rescheduling, which is how the 1-second loop ends after a pause or stop.
        if (!playing){
            return;
        }
        // Both markers must appear; otherwise no value changes but the next poll is still
        // scheduled.
        if(positionData.contains("duration:") && positionData.contains("position:")){
            try {
                // The last ':' precedes the last field; for "duration: 120.5\r\nposition: 30.2"
                // this gives 30, stored in duration2 as the position.
                String durationStr = positionData.substring(positionData.lastIndexOf(":") + 1);
                durationStr = durationStr.trim();
                duration2 = (int)Float.parseFloat(durationStr);
            }catch (Exception e){
                Logger.error("ZenlerenPlayerControl", e);
                duration2 = 0;
            }

            try {
                // Text before "position" ends with the duration field, so the same example yields
                // 120 for duration; this relies on position being the last field.
                String position = positionData.substring(0, positionData.lastIndexOf("position"));
                position = position.substring(position.lastIndexOf(":") + 1);
                position = position.trim();
                // A parse failure sets only the failed value to 0; the listener still gets both
                // values.
                duration = (int)Float.parseFloat(position);
            }catch (Exception e){
                Logger.error("ZenlerenPlayerControl", e);
                duration = 0;
            }
            if (listener != null){
                Logger.info("ZenlerenPlayerControl", "post to ui");
                listener.onProgress(duration, duration2);
            }
        }
        requestDuration();
    }

    /**
     * Runs on the pool thread; it decodes the picture, fills md5 and uploads through sendPicture,
     * which reads md5 and the auth fields.
     */
    public class PhotoTask implements Runnable {

        public String md5;

        public Bitmap loadBitmapFromUrl(String path) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(path);
                // The URL is opened twice, so the picture is downloaded once for decoding and once
                // for the checksum.
                InputStream input = url.openStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                // decodeStream has consumed the stream, so the checksum reads the picture afresh.
                input = url.openStream();
                md5 = AppContext.md5OfStream(input);
                input.close();
            } catch (MalformedURLException e) {
                Logger.error("ZenlerenPlayerControl", e);
            } catch (IOException e) {
                Logger.error("ZenlerenPlayerControl", e);
            }
            // On an I/O error the bitmap may already be set while md5 stays unset, or both stay
            // null; run reports the null bitmap as a failure.
            return bitmap;
        }

        /**
         * For a 1920x1080 ARGB_8888 bitmap the oldest fallback gives 7680 row bytes times 1080
         * rows, or 8,294,400 bytes.
         */
        public int getBitmapSize(Bitmap bitmap) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return bitmap.getAllocationByteCount();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return bitmap.getByteCount();
            }

            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = null;
                String path = null;
                // A remote URL is used only when there is neither a URI nor a path but a play URL.
                if (playerInfo.getUri() == null && TextUtils.isEmpty(playerInfo.getPath()) && !TextUtils.isEmpty(playerInfo.getPlayUrl())){
                    bitmap = loadBitmapFromUrl(playerInfo.getPlayUrl());
                }else {
                    path = playerInfo.getPath();
                    // With this extra set the picture is always decoded downsampled to the screen
                    // size, through the URI above API level 28 and through the file path
                    // otherwise.
                    if ((boolean)playerInfo.getExtra(1048600)){
                        if (Build.VERSION.SDK_INT > 28) {
                            Uri uri = playerInfo.getUri();
                            if (uri != null) {
                                bitmap = PictureUtil
                                        .loadBitmapFromUri(uri, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
                                md5 = AppContext.md5OfUri(uri.toString());
                            }
                        } else {
                            bitmap = PictureUtil
                                    .decodeSampledFile(path, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
                            md5 = AppContext.md5OfFile(path);
                        }
                    }else {
                        // Otherwise the checksum is taken from the file first, then the file is
                        // decoded at full size.
                        md5 = AppContext.md5OfFile(path);
                        FileInputStream fs;
                        try {
                            fs = new FileInputStream(path);
                            try {
                                bitmap = BitmapFactory.decodeStream(fs);
                                if (bitmap != null) {
                                    long size = getBitmapSize(bitmap);
                                    fs.close();
                                    Logger.info("ZenlerenPlayerControl", "8388608<<<<<<<<<<<<<<<<<<<<< use source bitmap >>>>>>>>>>>>>>>>>>>>>" + size + "  " + isDongle);
                                    // Files above 8388608 bytes (8 MiB) on a dongle are decoded
                                    // again downsampled, and that branch applies no rotation.
                                    if (new File(path).length() > 8388608L && isDongle) {
                                        bitmap = PictureUtil.decodeSampledFile(path, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
                                        Logger.info("ZenlerenPlayerControl", "-------------------------------> zoom >>>>>>>>>>>>>>>>>>>>>" + getBitmapSize(bitmap) / 1024 / 1024);
                                    } else {
                                        // Other files are rotated by the angle read from the file;
                                        // a zero angle keeps the decoded bitmap.
                                        int degree = PictureUtil.readRotationFromPath(path);
                                        if (degree != 0) {
                                            bitmap = PictureUtil.rotateBitmap(degree, bitmap);
                                        }
                                    }
                                } else {
                                    fs.close();
                                }
                            } catch (OutOfMemoryError e) {
                                try {
                                    Logger.info("ZenlerenPlayerControl", "<<<<<<<<<<<<<<<<<<<<< out of memory zoom bitmap >>>>>>>>>>>>>>>>>>>>>");
                                    fs.close();
                                } catch (IOException ex) {
                                    Logger.error("ZenlerenPlayerControl", ex);
                                }
                                Logger.error("ZenlerenPlayerControl", e);
                                // Running out of memory falls back to the downsampled decode
                                // instead of failing the photo.
                                bitmap = PictureUtil.decodeSampledFile(path, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
                            } catch (IOException e) {
                                Logger.error("ZenlerenPlayerControl", e);
                            }
                        }catch (Exception e){
                            Logger.error("ZenlerenPlayerControl", e);
                        }
                    }
                }
                // No bitmap from any path is reported as failure 210000/210001 and nothing is
                // uploaded.
                if (bitmap == null) {
                    reportResult(0, 210000, 210001);
                    return;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The downsampled path uses JPEG quality 60, the full-size path 90.
                if ((boolean)playerInfo.getExtra(1048600)){
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                }else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                }
                byte[] byteArray = bos.toByteArray();
                long time = System.currentTimeMillis();
                Logger.info("ZenlerenPlayerControl", (System.currentTimeMillis() - time) + " md5 :" + md5);
                // The compressed bytes are independent of the bitmap, so it is recycled before the
                // upload.
                bitmap.recycle();
                // Checked after the slow decode and compress, so a stop meanwhile drops the
                // upload.
                if (stopped) {
                    return;
                }
                sendPicture(byteArray);
                return;
            }
            catch (Exception e) {
                Logger.error("ZenlerenPlayerControl", e);
            }
        }

        public final void sendPicture(byte[] bytes) {
            // The 3-second timeout is armed before sending and cancelled by the 200 path through
            // schedulePlayingCheck.
            scheduleTimeout();
            if (bytes != null && mControlMessageSender != null ) {
                if (!TextUtils.isEmpty(authToken)){
                    // A non-empty token is replaced by a digest computed from the challenge fields
                    // stored by an earlier 401; an empty one becomes null.
                    authToken = AppContext.buildDigestAuth(authRealm, authRealm, authNonce,
                            authToken, method, requestUri);
                }else {
                    authToken = null;
                }
                DidlBuilder builder = new DidlBuilder();
                builder.beginPhotoUpload();
                builder.setUserAgent("MediaControl/1.0");
                builder.setContentLength(bytes.length + "");
                builder.setAuthorization(authToken);
                // The checksum computed while loading goes into the header.
                builder.setMd5(md5);
                builder.endHeaders();
                String model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                builder.setDeviceModel(model);
                builder.setDeviceId(deviceId);
                builder.setUrlId(SessionManager.getInstance().getSessionId());
                builder.setAppKey(SessionManager.getInstance().appKey);
                builder.setHid(SessionManager.getInstance().getHid());
                builder.setUid(SessionManager.getInstance().getUid());
                builder.setSourceId(sourceId);
                byte[] head = builder.buildBytes(true);
                // The header and JPEG bytes go as two buffers on the main connection.
                mControlMessageSender.send(new ResponseCallback(){
                    @Override
                    public void onResponse(String respMsg) {
                        Logger.info("ZenlerenPlayerControl", "---picture result --> " + respMsg);
                        if (respMsg.contains("200")){
                            schedulePlayingCheck();
                        }else if (respMsg.contains("401") && listener != null){
                            // keep the digest challenge values for the next request
                            String[] headers = respMsg.split("\r\n");
                            if (headers != null && headers.length > 0){
                                String auth = headers[headers.length - 1];
                                if (!TextUtils.isEmpty(auth)){
                                    // This parse has no range check, so a malformed line throws
                                    // and the catch keeps the earlier challenge values.
                                    try {
                                        int nonceStart = auth.indexOf("=");
                                        int realmStart = auth.indexOf(",");
                                        String nonce = auth.substring(nonceStart + 1, realmStart - 1);
                                        nonce = nonce.replace("\"", "");
                                        String realm = auth.substring(realmStart + 1);
                                        int realmPos = realm.indexOf("=");
                                        realm = realm.substring(realmPos + 1);
                                        realm = realm.replace("\"", "");
                                        authRealm = nonce;
                                        authNonce = realm;
                                        method = "PUT";
                                        requestUri = "/photo";
                                        Logger.info("ZenlerenPlayerControl", "author  :  " + auth);
                                    }catch (Exception e){
                                        Logger.error("ZenlerenPlayerControl", e);
                                    }
                                }
                            }
                            // Error 210010/211026 is reported after the parse; the timeout armed
                            // in sendPicture is not removed on this path.
                            listener.onError(210010, 211026);
                        }
                    }
                }, head, bytes);
            }
        }
    }

    public void releaseResources() {
        if (handler != null){
            // Removing every message and nulling the handler turns later scheduling into no-ops
            // for the callers that check for null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(mControlMessageSender != null){
            mControlMessageSender.close();
        }
        // From here on, the request methods guarded on this field return early.
        mControlMessageSender = null;
        playing = false;
        if(mConnection != null){
            mConnection.close();
            mConnection = null;
        }
        if (mControlProtocolSender != null){
            mControlProtocolSender.close();
            mControlProtocolSender = null;
        }
        if (mScreenShotSender != null){
            // The screenshot sender is only closed, not nulled, so sendScreenShot can still
            // connect it later.
            mScreenShotSender.close();
        }
    }

    @Override
    public synchronized void release() {
        super.release();
        // When the policy asks for stop, freeing waits inside stop through the released flag,
        // either at once for an active mirror or after the stop reply.
        if(PolicyUtil.shouldStopOnRelease()){
            stop();
        }else{
            releaseResources();
        }
    }

    public ResponseCallback eventCallback = new ResponseCallback() {
        @Override
        public void onResponse(String result) {
            // The first reply on the event channel answers the upgrade request; later ones are
            // pushed events.
            if (result.contains("Switching Protocols")) {
                // event channel upgraded: dispatch the pending play request
                if (handler != null) {
                    handler.sendEmptyMessage(154);
                }
            } else {
                // this is the anonymous callback, so only event handling through this callback is
                // serialised.
                synchronized (this) {
                    // A photohide push ends the session: listener onStop, both connections closed,
                    // then the playback report and reset.
                    if (result.contains("photohide")){
                        if (listener != null){
                            listener.onStop();
                        }
                        Logger.info("ZenlerenPlayerControl", "on PHOTO_HIDE");
                        playing = false;
                        if (mConnection != null){
                            mConnection.close();
                        }
                        if (mControlMessageSender != null){
                            mControlMessageSender.close();
                        }
                        resetPlayback();
                        return;
                    }
                    DecodedObject jsonObject;
                    try {
                        // An unparseable push is logged and ignored.
                        jsonObject = (DecodedObject) JsonParser.parse(result.getBytes());
                    }catch (Exception e){
                        Logger.error("ZenlerenPlayerControl", e);
                        return;
                    }
                    if (jsonObject != null) {
                        String dura = "0";
                        String now = "0";
                        if (jsonObject.has("Duration")){
                            dura = jsonObject.get("Duration").toString();
                        }
                        if (jsonObject.has("Position")){
                            now = jsonObject.get("Position").toString();
                        }
                        try {
                            // Integer.valueOf rejects decimal text such as "12.5"; the catch skips
                            // the progress update but stoptype and state are still handled.
                            int uiDuration = Integer.valueOf(dura).intValue();
                            int currentPosition = Integer.valueOf(now).intValue();
                            // Only pushes with both values above zero update progress.
                            if (uiDuration > 0 && currentPosition > 0){
                                if (handler != null && handler.hasMessages(120)){
                                    // Pushes now supply progress, so the pending poll is
                                    // cancelled; since nothing else reschedules it here, polling
                                    // stops.
                                    handler.removeMessages(120);
                                }
                                duration = uiDuration;
                                duration2 = currentPosition;
                                if (listener != null){
                                    Logger.info("ZenlerenPlayerControl", "reverse to uiduration : " +dura + "position : " + now);
                                    listener.onProgress(duration, duration2);
                                }
                            }
                        }catch (Exception e){
                            Logger.error("ZenlerenPlayerControl", e);
                        }
                        if (jsonObject.has("stoptype")){
                            String stop = jsonObject.get("stoptype").toString();
                            // media_completion resets the report, and with a listener set calls
                            // onCompletion, closes the channel and returns.
                            if (TextUtils.equals(stop,"media_completion")){
                                resetPlayback();
                                if (listener != null){
                                    listener.onCompletion();
                                    Logger.info("ZenlerenPlayerControl", "on completion");
                                    playing = false;
                                    mConnection.close();
                                    return;
                                }
                            }else if (TextUtils.equals(stop,"phonevideohide")){
                                resetPlayback();
                                if (listener != null){
                                    listener.onStop();
                                }
                                Logger.info("ZenlerenPlayerControl", "on stop");
                                playing = false;
                                mConnection.close();
                                return;
                            }
                        }
                        String state = "";
                        if (jsonObject.has("state")){
                            state =  jsonObject.get("state").toString();
                            int currentState = -1;
                            // Unknown state text leaves currentState at -1, which no case below
                            // handles.
                            switch (state){
                                case "playing":
                                    currentState = 0;
                                    break;
                                case "loading":
                                    currentState = 1;
                                    break;
                                case "paused":
                                    currentState = 2;
                                    break;
                                case "stopped":
                                    currentState = 3;
                                    break;
                                case "error":
                                    currentState = 4;
                            }

                            switch (currentState) {
                                case 0:  //PLAYING;
                                    // Only the first "playing" after a non-playing state starts
                                    // the onPlaying notice and the poll, and type 103 photos skip
                                    // both.
                                    if (!playing){
                                        if (deviceType != 103){
                                            schedulePlayingCheck();
                                            requestDuration();
                                        }
                                    }
                                    playing = true;
                                    Logger.info("ZenlerenPlayerControl", "PLAYING");
                                    break;
                                case 1: // LOADING
                                    playing = false;
                                    Logger.info("ZenlerenPlayerControl", "LOADING");
                                    break;
                                case 2: // PAUSED
                                    Logger.info("ZenlerenPlayerControl", "PAUSED " + playing);
                                    // onPause is scheduled only when moving from playing, so
                                    // repeated "paused" pushes notify once.
                                    if (playing){
                                        scheduleDurationPoll();
                                    }
                                    playing = false;
                                    break;
                                case 3: // STOP
                                    resetPlayback();
                                    if (listener != null){
                                        listener.onStop();
                                    }
                                    Logger.info("ZenlerenPlayerControl", "state on stop---------");
                                    playing = false;
                                    // The stop state also closes the event channel, so a new start
                                    // must connect again.
                                    mConnection.close();
                                    break;
                                case 4: // ERROR
                                    Logger.info("ZenlerenPlayerControl", "ERROR");
                                    // An error closes the channel without calling the listener.
                                    mConnection.close();
                                    playing = false;
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };


    public final void sendUpgradeEvent(){
        DidlBuilder builder = new DidlBuilder();
        builder.beginUpgrade();
        // The request asks to switch this connection to PTTH/1.0 so the receiver can push events;
        // eventCallback handles both the switch reply and the later pushes.
        builder.setProtocol("PTTH/1.0");
        builder.setConnection("Upgrade");
        builder.setNt("event");
        builder.setContentLength("0");
        builder.setUserAgent("MediaControl/1.0");
        builder.setSourceId(sourceId);
        byte[] request = builder.buildBytes(true);
        // The reply to this request is what triggers dispatchPlay through message 154.
        mConnection.send(eventCallback, request);
        if (handler != null) {
            handler.removeMessages(153);
            // A single keep-alive goes out 500 ms after the upgrade.
            handler.sendEmptyMessageDelayed(153, 500);
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void control(int key, Object... value) {
        // The base class handles the key first; only key 1048612 with a ControlEvent as the first
        // value is forwarded to the receiver.
        super.control(key, value);
        if (key == 1048612 && value != null){
            if ((value[0]) instanceof ControlEvent){
                sendControlEvent((ControlEvent)value[0]);
            }
        }
    }
}
