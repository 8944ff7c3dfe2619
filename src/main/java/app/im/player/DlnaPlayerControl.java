/*
 * Drives playback on a DLNA renderer by turning player commands into messages for a
 * DlnaControlHandler that runs on its own HandlerThread, and turns the handler's callbacks and
 * UPnP event notifications back into PlayerListener calls. init reads the device description from
 * a URL, builds the device, subscribes to events and sends the init message; start resets the
 * session state and posts the play message 500 ms later. Progress comes from two self-renewing
 * timers: position queries (message 8), whose results arrive as event 6, and transport state polls
 * (message 11), whose results arrive as event 11. The fields playing, duration, position and
 * remaining are shared between the command methods and the event callbacks. A session ends through
 * stopTypeCheck, which reports completion or stop 1.5 s later.
 */
package app.im.player;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.cast.source.core.Utils.DeviceIdProvider;
import app.cast.source.core.Utils.Logger;
import app.cast.source.core.Utils.PolicyUtil;
import app.sdk.api.PlayerListener;
import app.session.PreferenceStore;
import app.session.SessionManager;
import app.dlna.control.DlnaCallback;
import app.dlna.control.DlnaControlHandler;
import app.dlna.control.DlnaManager;
import app.cast.upnp.device.UpnpClient2;
import app.cast.upnp.device.UpnpDevice;
import app.cast.upnp.device.event.EventListener;
import app.cast.upnp.device.ssdp.ContentBytes;
import app.cast.upnp.xml.XmlElement;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Fields such as listener, playerInfo, sourceId and released come from BasePlayer. The seek, stop,
 * pause, resume and volume commands all return early when handlerThread is null, which is the case
 * before init and after releaseResources.
 */
public class DlnaPlayerControl extends BasePlayer {

    private static final String TAG = "DlnaPlayerControl";
    /**
     * Built in init on handlerThread's looper and set to null by releaseResources, which is why
     * the helpers below check it for null.
     */
    public DlnaControlHandler handler;
    public HandlerThread handlerThread;
    /**
     * Taken from playerInfo.K() in start; the handleSeek call in start runs before this
     * assignment, so it receives the value left by the previous start.
     */
    public int mediaType;
    public DlnaEventListener eventListener;
    /**
     * Duration and position are in seconds, because event 6 divides the device's millisecond
     * values by 1000.
     */
    public long duration;
    public long position;
    /**
     * Used to suppress a second onStart or onPause when the device reports a state the listener
     * has already been told about.
     */
    public boolean playing;
    /**
     * Set in init from the device's manufacturer string.
     */
    public boolean huawei;
    /**
     * Seconds left until the end of the media.
     */
    public long remaining;
    /**
     * Local estimate that addVolume and subVolume step by 10; event 8 overwrites it with the
     * device's value.
     */
    public int volume = 0;
    /**
     * Default ceiling for addVolume until event 10 reports the device's maximum.
     */
    public int maxVolume = 100;
    /**
     * Read by the play-success path: when true it queries the position at once, otherwise it
     * schedules a state poll.
     */
    public boolean ready;
    /**
     * Counts queryPositionNow calls; start and stop reset it to 0.
     */
    public int startAttempts = 0;
    /**
     * Set for a short while after start(); a STOPPED state reported meanwhile is taken as playing.
     */
    public boolean pendingStart;
    /**
     * Subscribed in init and unsubscribed in releaseResources. Matching uses contains rather than
     * equals, so any notified value that includes a state name counts. PLAYING calls onStart even
     * when playing is already true, unlike the handler-event path.
     */
    public EventListener eventCallback = new EventListener() {
        @Override
        public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
            Logger.info(TAG, " eventNotifyReceived  uuid:" + uuid + " seq:" + seq + " varName:" + varName + " value:" + value);
            if (!TextUtils.isEmpty(value)) {
                if (value.contains("PLAYING")) {
                    isPlaying(DlnaPlayerControl.this);
                    setPlaying(DlnaPlayerControl.this, true);
                    // Starts or renews the one-second position-query loop.
                    queryPosition(DlnaPlayerControl.this);
                    if (listener != null) {
                        listener.onStart();
                    }
                } else if (value.contains("PAUSED_PLAYBACK")) {
                    setPlaying(DlnaPlayerControl.this, false);
                    if (listener != null) {
                        listener.onPause();
                    }
                } else if (value.contains("STOPPED") && !isPendingStart(DlnaPlayerControl.this)) {
                    // A STOPPED within three seconds of start() may be the previous media's; it is
                    // ignored then, as in case 11.
                    handleStop(DlnaPlayerControl.this);
                }
            }
        }
    };

    /**
     * Static and weakly referencing, so the handler holding this listener does not keep the player
     * alive. releaseResources clears the reference, and events that arrive afterwards stop at the
     * null checks in onEvent.
     */
    public static class DlnaEventListener implements DlnaCallback {
        public WeakReference<DlnaPlayerControl> mReference;

        public DlnaEventListener(DlnaPlayerControl player) {
            mReference = new WeakReference<DlnaPlayerControl>(player);
        }

        /**
         * Returns the reference it stored; releaseResources calls it with null.
         */
        public static WeakReference<DlnaPlayerControl> setReference(DlnaEventListener eventListener, WeakReference<DlnaPlayerControl> reference) {
            eventListener.mReference = reference;
            return reference;
        }

        @Override
        public void onEvent(int action, Object object) {
            WeakReference<DlnaPlayerControl> reference = mReference;
            if (reference == null) {
                Logger.info(TAG, "DLNAEventListenerWrapper onEvent mReference is null");
                return;
            }
            DlnaPlayerControl dlnaPlayerControl = reference.get();
            if (dlnaPlayerControl == null) {
                Logger.info(TAG, "DLNAEventListenerWrapper onEvent DlnaPlayerControl is null");
                return;
            }
            Logger.info(TAG, "event code " + action);
            switch (action) {
                // play result
                case 1:
                    Logger.info(TAG, "play call back");
                    boolean isSuccess = (Boolean) object;
                    if (isSuccess) {
                        dlnaPlayerControl.reportState(3, isSuccess);
                        // onStart fires only if no earlier PLAYING notification has already set
                        // playing, which avoids a duplicate start callback.
                        if (!isPlaying(dlnaPlayerControl) && dlnaPlayerControl.listener != null) {
                            if (!isPlaying(dlnaPlayerControl)) {
                                dlnaPlayerControl.listener.onStart();
                            }
                        }

                        setPlaying(dlnaPlayerControl, true);
                        if (isReady(dlnaPlayerControl)) {
                            queryPosition(dlnaPlayerControl);
                        } else {
                            pollStatus(dlnaPlayerControl, 2);
                        }
                    } else {
                        if (dlnaPlayerControl != null) {
                            dlnaPlayerControl.reportResult(0, 210010, 210012);
                        }
                    }
                    break;
                // pause result
                case 2:
                    boolean isSucc = (Boolean) object;
                    Logger.debug(TAG, " play call back pause" + object);
                    if (isSucc) {
                        if (dlnaPlayerControl.listener != null && isPlaying(dlnaPlayerControl)) {
                            dlnaPlayerControl.listener.onPause();
                        }
                        // The pending state poll is replaced by a fresh one, so the device's
                        // paused state is confirmed one second later.
                        cancelPollFor(dlnaPlayerControl);
                        pollStatus(dlnaPlayerControl, 5);
                        setPlaying(dlnaPlayerControl, false);
                    } else {
                        if (dlnaPlayerControl != null) {
                            dlnaPlayerControl.reportResult(2, 210020, 210012);
                        }
                    }
                    break;
                // resume result
                case 3:
                    Logger.debug(TAG, " play call back resume");
                    if ((Boolean) object) {
                        setPlaying(dlnaPlayerControl, true);
                        if (dlnaPlayerControl.listener != null) {
                            dlnaPlayerControl.listener.onStart();
                        }
                        // The int passed to pollStatus is only logged; every call schedules the
                        // same one-second state poll.
                        pollStatus(dlnaPlayerControl, 2);
                    } else {
                        setPlaying(dlnaPlayerControl, false);
                        if (dlnaPlayerControl != null) {
                            dlnaPlayerControl.reportResult(2, 210040, 210012);
                        }
                    }
                    break;
                // stop result
                case 4:
                    Logger.debug(TAG, " play call back stop");
                    if ((Boolean) object) {
                        handleStop(dlnaPlayerControl);
                    } else {
                        if (dlnaPlayerControl != null) {
                            dlnaPlayerControl.reportResult(2, 210030, 210012);
                        }
                    }
                    break;
                // Refreshes the position only while playing, so a paused session does not restart
                // the query loop.
                case 5:
                    if (isPlaying(dlnaPlayerControl)) {
                        queryPosition(dlnaPlayerControl);
                    }
                    break;
                // position info, values in milliseconds
                case 6:
                    // Values arrive in milliseconds and integer division truncates them, so 125999
                    // ms becomes 125 s. A missing key unboxes null and throws a
                    // NullPointerException, which the catch below logs.
                    HashMap<String, Long> map = (HashMap<String, Long>) object;
                    try {
                        long pos = map.get("position");
                        pos = pos / 1000;
                        long dura = map.get("duration");
                        dura = dura / 1000;
                        // The next query is scheduled before the checks, so the loop continues
                        // even when the 0/0 case returns early.
                        queryPosition(dlnaPlayerControl);
                        // A device with no media information yet reports 0 and 0; those values are
                        // not stored, so the last known progress stays.
                        if (dura == 0 && pos == 0) {
                            return;
                        }
                        setPosition(dlnaPlayerControl, pos);
                        setDuration(dlnaPlayerControl, dura);
                        Logger.info(TAG, "duration is :" + getDuration(dlnaPlayerControl) + " position is " + getPosition(dlnaPlayerControl));
                        dispatchProgress(dlnaPlayerControl, getDuration(dlnaPlayerControl), getPosition(dlnaPlayerControl));
                        if (getDuration(dlnaPlayerControl) != 0 && getPosition(dlnaPlayerControl) != 0) {
                            // End is detected when the position equals the duration or is one past
                            // it, for example duration 300 and position 301. Both loops are then
                            // cancelled and message 6, the same message stop() sends, is posted at
                            // once.
                            if (getDuration(dlnaPlayerControl) == getPosition(dlnaPlayerControl)
                                    || getDuration(dlnaPlayerControl) == getPosition(dlnaPlayerControl) - 1) {

                                dlnaPlayerControl.cancelPolling();
                                cancelPollFor(dlnaPlayerControl);
                                if (getHandler(dlnaPlayerControl) != null) {
                                    getHandler(dlnaPlayerControl).removeMessages(6);
                                    getHandler(dlnaPlayerControl).sendEmptyMessage(6);
                                }
                            } else {
                                // Duration 300 and position 296 give remaining 4, which is at most
                                // 5. Polling stops, message 6 is posted after 4000 ms, and the
                                // one-second progress tick starts at 1.
                                setRemaining(dlnaPlayerControl, getDuration(dlnaPlayerControl) - getPosition(dlnaPlayerControl));
                                if (getDuration(dlnaPlayerControl) > getPosition(dlnaPlayerControl) && getRemaining(dlnaPlayerControl) <= 5) {
                                    if (getHandler(dlnaPlayerControl) == null) {
                                        return;
                                    }
                                    dlnaPlayerControl.cancelPolling();
                                    cancelPollFor(dlnaPlayerControl);
                                    getHandler(dlnaPlayerControl).removeMessages(6);
                                    getHandler(dlnaPlayerControl).sendEmptyMessageDelayed(6, getRemaining(dlnaPlayerControl) * 1000);
                                    scheduleSeek(dlnaPlayerControl, 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    break;
                // current volume
                case 8:
                    // Event 8 supplies the device's current volume, so the next addVolume or
                    // subVolume steps from the real value.
                    dlnaPlayerControl.volume = (Integer) object;
                    break;
                case 9:
                    "1".equalsIgnoreCase((String) object);
                    break;
                // maximum volume
                case 10:
                    dlnaPlayerControl.maxVolume = (Integer) object;
                    break;
                // transport state
                case 11:
                    // Returning here skips the pollStatus at the end of the case, so a null state
                    // ends the state-poll loop.
                    if (object == null) {
                        return;
                    }
                    String state = object.toString();
                    Logger.info(TAG, "state------>" + state);
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("PLAYING")) {
                            Logger.info(TAG, "state------> PLAYING ");
                            if (dlnaPlayerControl.listener != null && !isPlaying(dlnaPlayerControl)) {
                                dlnaPlayerControl.listener.onStart();
                            }
                            setPlaying(dlnaPlayerControl, true);
                            queryPosition(dlnaPlayerControl);
                        } else if (state.equals("REL_TIME")) {
                            queryPosition(dlnaPlayerControl);
                        } else if (state.equals("STOPPED")) {
                            Logger.info(TAG, "state------> STOPPED ");
                            // Within three seconds of start, STOPPED is taken as playing: position
                            // queries are started and the method returns, skipping both handleStop
                            // and the state poll.
                            if (isPendingStart(dlnaPlayerControl)) {
                                setPlaying(dlnaPlayerControl, true);
                                queryPosition(dlnaPlayerControl);
                                return;
                            }
                            handleStop(dlnaPlayerControl);
                            return;
                        } else if (state.equals("PAUSED_PLAYBACK")) {
                            Logger.info(TAG, "state------> PAUSED ");
                            if (dlnaPlayerControl.listener != null && isPlaying(dlnaPlayerControl)) {
                                dlnaPlayerControl.listener.onPause();
                            }
                            setPlaying(dlnaPlayerControl, false);
                            // Only the position loop stops here; the state poll below keeps
                            // running, so a later PLAYING is still noticed.
                            dlnaPlayerControl.cancelPolling();
                        }
                    }
                    // Reached for PLAYING, REL_TIME, PAUSED_PLAYBACK and any other non-empty
                    // state; it keeps the state-poll loop alive.
                    pollStatus(dlnaPlayerControl, 1);
                    break;
                // image play result
                case 13:
                    Logger.info(TAG, "image play call back");
                    dlnaPlayerControl.reportState(3, (Boolean) object);
                    if (dlnaPlayerControl.listener != null) {
                        dlnaPlayerControl.listener.onStart();
                    }
                    break;
                // advances the reported position once per second near the end
                case 14:
                    if (object == null) {
                        break;
                    }
                    // arg1 carries the tick count that sendSeekMessage put in message 12.
                    Message seekMsg = (Message) object;
                    int time = seekMsg.arg1;
                    // With remaining 4, ticks 1 to 4 dispatch position+1 to position+4 and tick 5
                    // stops the chain.
                    if (time > getRemaining(dlnaPlayerControl)) {
                        break;
                    }
                    dispatchProgress(dlnaPlayerControl, getDuration(dlnaPlayerControl), getPosition(dlnaPlayerControl) + time);
                    time++;
                    scheduleSeek(dlnaPlayerControl, time);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * These static accessors and forwarders let DlnaEventListener, which holds only a weak
     * reference, work on the instance passed to it. The setters return the value they store.
     */
    public static DlnaControlHandler getHandler(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.handler;
    }

    public static long getDuration(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.duration;
    }

    public static long getPosition(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.position;
    }

    public static long getRemaining(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.remaining;
    }

    public static long setRemaining(DlnaPlayerControl dlnaPlayerControl, long remaining) {
        dlnaPlayerControl.remaining = remaining;
        return remaining;
    }

    public static long setPosition(DlnaPlayerControl dlnaPlayerControl, long position) {
        dlnaPlayerControl.position = position;
        return position;
    }

    public static long setDuration(DlnaPlayerControl dlnaPlayerControl, long duration) {
        dlnaPlayerControl.duration = duration;
        return duration;
    }

    public static boolean setPlaying(DlnaPlayerControl dlnaPlayerControl, boolean playing) {
        dlnaPlayerControl.playing = playing;
        return playing;
    }

    /**
     * stopTypeCheck uses handler without a null check, so this must only run while the handler
     * exists.
     */
    public static void handleStop(DlnaPlayerControl dlnaPlayerControl) {
        dlnaPlayerControl.stopTypeCheck();
    }

    public static void cancelPollFor(DlnaPlayerControl dlnaPlayerControl) {
        dlnaPlayerControl.cancelPoll();
    }

    /**
     * Removes a pending transport state poll (message 11).
     */
    public final void cancelPoll() {
        if (handler != null) {
            handler.removeMessages(11);
        }
    }

    public static boolean isPlaying(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.playing;
    }

    public static void dispatchProgress(DlnaPlayerControl dlnaPlayerControl, long duration, long position) {
        dlnaPlayerControl.notifyProgress(duration, position);
    }

    /**
     * i reaches scheduleStateUpdate only as a log value.
     */
    public static void pollStatus(DlnaPlayerControl dlnaPlayerControl, int i) {
        dlnaPlayerControl.scheduleStateUpdate(i);
    }

    public static boolean isReady(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.ready;
    }

    public static void queryPosition(DlnaPlayerControl dlnaPlayerControl) {
        dlnaPlayerControl.queryPositionNow();
    }

    public static void scheduleSeek(DlnaPlayerControl dlnaPlayerControl, int time) {
        dlnaPlayerControl.sendSeekMessage(time);
    }

    public static boolean isPendingStart(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.pendingStart;
    }

    public static boolean isHuawei(DlnaPlayerControl dlnaPlayerControl) {
        return dlnaPlayerControl.huawei;
    }

    public static boolean setPendingStart(DlnaPlayerControl dlnaPlayerControl, boolean isPendingStart) {
        dlnaPlayerControl.pendingStart = isPendingStart;
        return isPendingStart;
    }

    /**
     * Removing first keeps at most one state poll queued, however often this is called.
     */
    public final void scheduleStateUpdate(int i) {
        Logger.info(TAG, "--->" + i);
        if (handler != null) {
            handler.removeMessages(11);
            handler.sendEmptyMessageDelayed(11, 1000);
        }

    }

    /**
     * Progress values are in seconds; nothing is reported when no listener is set.
     */
    public final void notifyProgress(long duration, long position) {
        if (listener != null) {
            listener.onPositionUpdate(duration, position);
        }
    }

    @Override
    public void control(int action, Object... objects) {

    }

    @Override
    public void init(Context context, com.hpplay.sdk.source.browse.b.b info, LelinkServiceInfo zenlerenServiceInfo) {
        super.init(context, info, zenlerenServiceInfo);
        if (handlerThread == null) {
            // Saves the report URI that start later reads back for handleSeek.
            PreferenceStore.getInstance().putString("key_cur_report_uri", SessionManager.getInstance().getReportUri());
            Logger.info(TAG, "start create dlna player");
            handlerThread = new HandlerThread("CybergarageThread");
            handlerThread.start();
            handler = new DlnaControlHandler(context, handlerThread.getLooper());
            handler.setParentId(sourceId);
            eventListener = new DlnaEventListener(this);
            handler.setListener(eventListener);
            try {
                URL url = new URL(info.A().get("dlna_location"));
                UpnpDevice upnpDevice = buildDevice(UpnpClient2.getInstance().parse(url));
                if (!TextUtils.isEmpty(upnpDevice.getManufacturer())) {
                    // huawei stays false when the manufacturer string is empty.
                    huawei = upnpDevice.getManufacturer().toLowerCase().contains("huawei");
                }
                Logger.info(TAG, upnpDevice.getFriendlyName() + " " + upnpDevice.getManufacturer() + "  " + upnpDevice.getModelName() + "is huawei " + huawei);
                String ssdpPacketData = info.A().get("ssdp_packet_data");
                if (!TextUtils.isEmpty(ssdpPacketData)) {
                    // The packet text is converted with the platform default charset, and its byte
                    // length is passed alongside it.
                    upnpDevice.setSsdpPacket(new ContentBytes(ssdpPacketData.getBytes(), ssdpPacketData.getBytes().length));
                }
                this.connectDevice(upnpDevice);
                handler.subscribe(this.eventCallback);
                handler.isReady(upnpDevice);
                Logger.info(TAG, "isSubscribe  ");
                // Sent last, after the device is set and events are subscribed, so the handler's
                // first message sees a connected device.
                sendInit();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        // position is still the previous session's value here, because it is reset further down.
        if (position > 0) {
            handleSeek(PreferenceStore.getInstance().getString("key_cur_report_uri", ""), mediaType);
        }
        if (playerInfo != null) {
            mediaType = playerInfo.K();
        }
        if (handlerThread == null) {
            Logger.info(TAG, "HandlerThread is null");
            return;
        }
        // Each start gets a fresh id, which is passed to the handler as the parent id.
        sourceId = DeviceIdProvider.newId();
        handler.setParentId(sourceId);
        startAttempts = 0;
        // Stops any current media first; playing and startAttempts are reset inside stop().
        stop();
        duration = 0;
        position = 0;
        playing = false;
        cancelPolling();
        Message message = Message.obtain();
        message.what = 2;
        message.obj = playerInfo;
        // Clears every queued poll, timer and runnable before posting the play message, so
        // leftovers from the last session cannot fire.
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(message, 500);
        // Opens a three-second window in which a STOPPED report is taken as playing; the runnable
        // below closes it.
        pendingStart = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPendingStart(DlnaPlayerControl.this, false);
                Logger.info(TAG, "-- > isHuaweiDev " + isHuawei(DlnaPlayerControl.this) + " mDuration " + getDuration(DlnaPlayerControl.this));
            }
        }, 3000);
    }

    @Override
    public synchronized void release() {
        super.release();
        if (PolicyUtil.shouldStopOnRelease()) {
            this.stop();
        } else {
            playing = false;
            cancelPolling();
            cancelPoll();
            releaseResources();
        }
    }

    @Override
    public void subVolume() {
        if (handlerThread == null) {
            Logger.info(TAG, "setVoice HandlerThread is null");
            return;
        }
        if (volume <= 0) {
            volume = 0;
            return;
        }
        volume -= 10;
        if (volume < 0) {
            volume = 0;
        }

        Logger.info(TAG, "sub vlume " + maxVolume + " " + volume);
        Message message = Message.obtain();
        message.what = 10;
        message.obj = volume;
        handler.sendMessage(message);
    }

    @Override
    public void setVolume(int level) {
        if (handlerThread == null) {
            Logger.info(TAG, "setVoice HandlerThread is null");
            return;
        }
        Logger.info(TAG, "max vlume " + maxVolume + " " + volume);
        Message message = Message.obtain();
        message.what = 10;
        message.obj = level;
        handler.sendMessage(message);
    }

    @Override
    public void addVolume() {
        if (handlerThread == null) {
            Logger.info(TAG, "setVoice HandlerThread is null");
            return;
        }

        if (volume >= maxVolume) {
            volume = maxVolume;

        } else {

            volume += 10;
            Logger.info(TAG, "add vlume " + maxVolume + " " + volume);
            Message message = Message.obtain();
            message.what = 10;
            message.obj = volume;
            handler.sendMessage(message);

        }
    }

    @Override
    public void seekTo(int time) {
        if (handlerThread == null) {
            Logger.info(TAG, "HandlerThread is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 7;
        message.arg1 = time * 1000;
        handler.sendMessage(message);
    }

    @Override
    public void stop() {
        playing = false;
        startAttempts = 0;
        if (handlerThread == null) {
            Logger.info(TAG, "HandlerThread is null");
            return;
        }
        cancelPolling();
        cancelPoll();
        Message message = Message.obtain();
        message.what = 6;
        handler.sendMessage(message);
    }

    @Override
    public void pause() {
        if (handlerThread == null) {
            Logger.info(TAG, "HandlerThread is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 3;
        handler.sendMessage(message);

    }

    @Override
    public void resume() {
        if (handlerThread == null) {
            Logger.info(TAG, "HandlerThread is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 5;
        handler.sendMessage(message);
    }

    /**
     * Queued work is removed before the handler is released and the thread quits. Clearing the
     * listener's reference makes any callback that arrives late return early.
     */
    public void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.release();
            handler.unsubscribe(this.eventCallback);
        }
        if (null != handlerThread) {
            handlerThread.quit();
        }
        handlerThread = null;
        handler = null;
        if (null != eventListener) {
            DlnaEventListener.setReference(eventListener, null);
            eventListener = null;
        }
    }

    /**
     * Removes a pending position query (message 8).
     */
    public void cancelPolling() {
        if (handler != null) {
            handler.removeMessages(8);
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a non-null handler; init calls it only after creating one.
     */
    public final void sendInit() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Does nothing when the handler does not exist.
     */
    public void connectDevice(UpnpDevice device) {
        Logger.info(TAG, "start createset device");
        if (handler != null) {
            DlnaManager.getInstance().init("");
            handler.setDevice(device);
        }
    }

    /**
     * Message 12 carries the tick count in arg1 and is delivered one second later.
     */
    public final void sendSeekMessage(int time) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 12;
            message.arg1 = time;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * The query is skipped when the handler reports media type 103. Removing before sending keeps
     * at most one query pending.
     */
    public final void queryPositionNow() {
        Logger.info(TAG, "start " + playing);
        if (handler != null && !(handler.getMediaType() == 103)) {
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 1000);
        }

        if (huawei && playerInfo.I() <= 0 && duration <= 0) {
            if (startAttempts > 1 && startAttempts < 2) {
                Logger.info(TAG, "set start position for reset");
                handler.setStartPosition(1);
            }
        }
        // Counted on every call, including calls that schedule no query.
        startAttempts++;
    }

    /**
     * 遍历xml中 device 节点并创建device对象
     */
    public final UpnpDevice buildDevice(XmlElement rootElement) {
        if (rootElement == null)
            return null;
        // A missing root or device element yields null; init then fails on getManufacturer and
        // logs the exception.
        XmlElement deviceElement = rootElement.findChild("device");
        if (deviceElement == null)
            return null;
        return new UpnpDevice(rootElement, deviceElement);
    }

    /**
     * Clears every queued message and runnable, then finishes after 1.5 s. Duration 300 and
     * position 296 differ by 4, which is at most 5, so onCompletion fires; a duration of 0 gives
     * onStop. reportPlayInfo runs before the fields are zeroed, so it sees the final values.
     */
    public final void stopTypeCheck() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (released) {
                    releaseResources();
                }
                playing = false;
                cancelPolling();
                cancelPoll();
                Logger.info(TAG, "stopTypeCheck() -> duration is :" + duration + " position is " + position);
                if (listener != null) {
                    // within the last five seconds counts as completed
                    if ((duration - position <= 5) && duration > 0) {
                        listener.onCompletion();
                    } else {
                        listener.onStop();
                    }
                }
                reportPlayInfo();
                remaining = 0;
                duration = 0;
                position = 0;
            }
        }, 1500);
    }

}
