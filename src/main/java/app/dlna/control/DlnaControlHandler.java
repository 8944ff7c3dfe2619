/*
 * Drives a UPnP media renderer from an Android Handler: messages posted to its looper are
 * dispatched by what-code to control and query methods, which call a DlnaController and report
 * each outcome to the registered DlnaCallback as a numbered event. The target device, parent id
 * and listener are stored in fields beforehand; the public methods can also be called directly
 * with any device. play builds metadata XML with DidlBuilder, chosen by playerInfo.K(), and
 * retries once for K() 102 after a failure. The playerInfo stored by play lets refreshPosition
 * post a seek message back to this handler, so that seek runs after the current message finishes.
 */
package app.dlna.control;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;

import upnp.core.UpnpDevice;
import upnp.core.event.EventListener;
import upnp.util.Base64Helper;
import app.metadata.DidlBuilder;
import app.loader.Logger;
import app.picture.AppContext;
import app.session.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;

public class DlnaControlHandler extends Handler {

    private static final String TAG = "DLNAControlHandler";
    /**
     * Passed to every DidlBuilder in play; stays null if setParentId was never called.
     */
    public String parentId;
    public DlnaController controller;
    // number of media duration retries since the last play
    public int durationRetryCount;
    /**
     * Set by play even when play then fails; refreshPosition sets it to null after queuing its
     * seek, after which getMediaType returns 0 and setStartPosition does nothing.
     */
    public LelinkPlayerInfo playerInfo;
    /**
     * Target for every message handled in handleMessage; the public control methods take their
     * device as an argument instead.
     */
    public UpnpDevice device;
    /**
     * When null, results are only logged and no event is sent.
     */
    public DlnaCallback listener;
    /**
     * Last result of refreshDuration in whole seconds via parseDuration; 0 when the renderer gave
     * nothing usable.
     */
    public int mediaDuration;

    public DlnaControlHandler(Context context, Looper looper) {
        super(looper);
        // controller is always null at this point, so each handler gets its own
        // UpnpDlnaController; the session uid becomes the string passed to every action's execute
        // call.
        if (controller == null) {
            controller = new UpnpDlnaController(SessionManager.getInstance().getUid());
        }
    }

    /**
     * Converts "H:MM:SS" or "M:SS" into whole seconds, for example "1:02:03" gives 3723 and "4:05"
     * gives 245; fractional seconds are dropped, so "0:01:02.500" gives 62. Any other number of
     * parts yields 0. A part that fails to parse is logged and the partial sum so far is returned.
     */
    public static int parseDuration(String time) {
        int seconds = 0;
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String parts[] = time.split(":");
        try {
            if (parts.length == 3) {
                // Fractional seconds such as "00:01:02.500" are cut at the '.'.
                seconds = 0 + Integer.parseInt(parts[0]) * 60 * 60;
                seconds += Integer.parseInt(parts[1]) * 60;
                seconds += Integer.parseInt(parts[2].split("\\.")[0]);
            } else if (parts.length == 2) {
                seconds = 0 + Integer.parseInt(parts[0]) * 60;
                seconds += Integer.parseInt(parts[1].split("\\.")[0]);
            }
        } catch (NumberFormatException e) {
            // For "1:xx:03" the minutes part fails, so the hours already added, 3600, are
            // returned.
            Logger.error(TAG, e);
        }
        return seconds;
    }

    public void release() {
        if (controller != null) {
            controller.release();
        }
    }

    public void setStartPosition(int newPosition) {
        if (playerInfo != null) {
            // Does nothing before play has stored player info or after refreshPosition has cleared
            // it.
            playerInfo.P(newPosition);
        }
    }

    public void setDevice(UpnpDevice device) {
        this.device = device;
    }

    public final synchronized void setVoice(UpnpDevice device, int progress) {
        int currentVolume = -1;
        if (device == null) {
            Logger.warn(TAG, "setVoice device is null");
            return;
        }
        boolean isSetVolumeSuccess = controller.setVolume(device, progress);
        // Event 12 carries the requested level on success and -1 on failure; a null device returns
        // before any event is sent.
        if (listener != null) {
            if (isSetVolumeSuccess) {
                currentVolume = progress;
            }
            listener.onEvent(12, currentVolume);
        }
    }

    public final synchronized void seek(UpnpDevice multiPointDevice, long seekPosition) {
        if (multiPointDevice == null) {
            Logger.warn(TAG, "seek device is null");
            return;
        }
        // From handleMessage, seekPosition is msg.arg1, which refreshPosition fills with
        // playerInfo.I() times 1000.
        String seekFormatString = AppContext.formatTime(seekPosition);
        Logger.info("seek", "seek target p " + seekFormatString);
        boolean isSeek = controller.seek(multiPointDevice, seekFormatString);
        if (isSeek) {
            Logger.info(TAG, "seek success");
        } else {
            Logger.info(TAG, "seek failed..");
        }
        if (listener != null) {
            // Event 5 carries the boolean result after both the REL_TIME and ABS_TIME attempts in
            // the controller.
            listener.onEvent(5, isSeek);
        }
    }

    public void subscribe(EventListener eventListener) {
        if (controller != null) {
            controller.subscribe(eventListener);
        }
    }

    public void setListener(DlnaCallback callback) {
        listener = callback;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void handleMessage(Message msg) {
        // message codes: 1 state, 2 play, 3 pause, 5 resume, 6 stop, 7 seek,
        // 8 position, 9 duration, 10 volume, 11 transport state, 12 forwarded
        switch (msg.what) {
            case 1:
                refreshState(device);
                break;
            case 2:
                play(device, (LelinkPlayerInfo) msg.obj);
                break;
            case 3:
                pause(device);
                break;
            case 5:
                resume(device);
                break;
            case 6:
                stop(device);
                break;
            case 7:
                seek(device, msg.arg1);
                break;
            case 8:
                Logger.info(TAG, "---- start get positionn ---");
                refreshPosition(this.device);
                break;
            case 9:
                refreshDuration(device);
                break;
            case 10:
                try {
                    // msg.obj is parsed from its string form; a null obj or non-numeric text
                    // throws, is caught and logged here, and no volume event is sent.
                    setVoice(device, Integer.valueOf(msg.obj.toString()).intValue());
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                break;
            case 11:
                refreshTransportState(device);
                break;
            case 12:
                if (listener != null) {
                    // Forwards the Message object itself as event 14; its fields are only valid
                    // during this call, since the looper recycles handled messages.
                    listener.onEvent(14, msg);
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    // 播放
    public final synchronized boolean play(UpnpDevice multiPointDevice, LelinkPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;// 获取起播位置
        // 每次播放前将durationRetryCount归零
        durationRetryCount = 0;
        // The reset happens before the null checks, so even a play that fails here gives
        // refreshDuration a fresh set of 3 retries.
        if (multiPointDevice == null) {
            Logger.warn(TAG, "play device is null");
            return false;
        }
        // These early returns send no listener event; only a play that reaches the controller
        // reports.
        if (playerInfo == null || TextUtils.isEmpty(playerInfo.L())) {
            return false;// 如果连url都没有则播放失败
        }

        // Left as the literal "0" when K() is not 101, 102 or 103, and sent as such to the
        // renderer.
        String metaDataString = "0";
        // A single trailing '&' is cut and the rest is passed to R; url below is read again from
        // L() and trimmed.
        if (playerInfo.L().endsWith("&")) {
            playerInfo.R(playerInfo.L().substring(0, playerInfo.L().length() - 1)); // 截取URL
        }

        String name = "DLNA-Video";
        if (playerInfo.v() != null && !TextUtils.isEmpty(playerInfo.v().o())) {
            // URLDecoder.decode without a charset uses the platform default and throws
            // IllegalArgumentException on a malformed percent escape, which play does not catch.
            name = URLDecoder.decode(playerInfo.v().o());
        }
        String url = playerInfo.L().trim();// 去掉头尾的空格和回车
        // For 101 the metadata is an audio item; the decoded m() text goes to setAlbum and the
        // undecoded n() text to setArtist.
        if (playerInfo.K() == 101) {
            String title = "DLNA-Audio";
            String artist = "unkown";
            String singer = "";
            if (playerInfo.v() != null) {
                if (!TextUtils.isEmpty(playerInfo.v().o())) {
                    title = URLDecoder.decode(playerInfo.v().o());
                }
                if (!TextUtils.isEmpty(playerInfo.v().m())) {
                    artist = URLDecoder.decode(playerInfo.v().m());
                }

                if (!TextUtils.isEmpty(playerInfo.v().n())) {
                    singer = playerInfo.v().n();
                }
            }

            DidlBuilder builder = new DidlBuilder();
            builder.setSessionId(SessionManager.getInstance().getSessionId());
            builder.setTitle(title);
            builder.setAlbum(artist);
            builder.setArtist(singer);
            builder.setParentId(parentId);
            // Audio and video metadata carry the url Base64-encoded, while the transport URI sent
            // by setMediaAndPlay gets it plain.
            builder.setUrl(Base64Helper.encode(url));
            builder.setAudioItem();
            metaDataString = builder.toXml(false);
        } else if (playerInfo.K() == 102) {
            DidlBuilder builder = new DidlBuilder();
            builder.setSessionId(SessionManager.getInstance().getSessionId());
            builder.setName(name);
            builder.setTitle(name);
            builder.setParentId(parentId);
            builder.setRestricted("1");
            builder.setChildCount("0");
            builder.setUpnpClass("object.item.videoItem");
            // The protocol info is fixed to video/mp4 whatever the url points to.
            builder.setProtocolInfo("\"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\" ");
            builder.setUrl(Base64Helper.encode(url));
            builder.setVideoItem();
            metaDataString = builder.toXml(false);
        } else if (playerInfo.K() == 103) {
            // Size comes from File(t()) when t() is non-empty and s() is null, otherwise from a
            // stream opened on s(); any exception leaves it 0.
            int imageSize = 0;
            try {
                if (!TextUtils.isEmpty(playerInfo.t()) && playerInfo.s() == null) {
                    File file = new File(playerInfo.t());
                    // File.length() gives 0 for a missing file, and the int cast truncates sizes
                    // beyond Integer.MAX_VALUE.
                    imageSize = (int) file.length();
                } else if (playerInfo.s() != null) {
                    ContentResolver cr = AppContext.getContext().getContentResolver();
                    InputStream inputStream = cr.openInputStream(playerInfo.s());
                    // available() is only an estimate of the bytes readable without blocking, so
                    // the size may be less than the real file size.
                    imageSize = inputStream.available();
                    inputStream.close();
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                imageSize = 0;
            }
            DidlBuilder builder = new DidlBuilder();
            builder.setSessionId(SessionManager.getInstance().getSessionId());
            builder.setParentId(parentId);
            // Unlike audio and video, the image metadata holds the url unencoded.
            builder.setUrl(url);
            builder.setSize(imageSize);
            builder.setImageItem();
            metaDataString = builder.toXml(false);
        }
        Logger.info(TAG, "metaData---> " + metaDataString); // 封装了参数信息

        // The metadata and the transport URI both hold the trimmed url.
        boolean isSetSucess = controller.setMediaAndPlay(multiPointDevice, url, metaDataString);

        if (isSetSucess) {
            Logger.info(TAG, "play success");

        } else {
            Logger.info(TAG, "play failed");
            // Only K() 102 gets a second attempt, with the default name and the plain url in the
            // metadata instead of the Base64 form; other types report the first failure.
            if (playerInfo.K() == 102) {
                DidlBuilder builder = new DidlBuilder();
                builder.setSessionId(SessionManager.getInstance().getSessionId());
                builder.setName("DLNA-Video");
                builder.setTitle("DLNA-Video");
                builder.setParentId(parentId);
                builder.setRestricted("1");
                builder.setChildCount("0");
                builder.setUpnpClass("object.item.videoItem");
                builder.setProtocolInfo("\"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\" ");
                builder.setUrl(url);
                builder.setVideoItem();
                metaDataString = builder.toXml(false);
                isSetSucess = controller.setMediaAndPlay(multiPointDevice, url, metaDataString);
            }
            Logger.info(TAG, "play agin " + isSetSucess);
        }

        // Image results go out as event 13 and all others as event 1, carrying the final result
        // after any retry.
        if (listener != null) {
            if (playerInfo.K() != 103) {
                listener.onEvent(1, isSetSucess);
            } else if (playerInfo.K() == 103) {
                listener.onEvent(13, isSetSucess);
            }
        }
        return isSetSucess;
    }

    public int getMediaType() {
        // Returns 0 before play and after refreshPosition has cleared playerInfo.
        return playerInfo != null ? playerInfo.K() : 0;
    }

    public void unsubscribe(EventListener eventListener) {
        if (controller != null) {
            controller.unsubscribe(eventListener);
        }
    }

    public boolean isReady(UpnpDevice device) {
        boolean isReady = false;
        if (controller != null) {
            // With UpnpDlnaController this asks DlnaManager whether the device's AVTransport
            // service is playing; false when there is no controller.
            isReady = controller.isReady(device);
        }

        return isReady;
    }

    public boolean refreshVolume(UpnpDevice multiPointDevice) {
        int currentVoice = -1;
        if (multiPointDevice == null) {
            Logger.warn(TAG, "updateVoice device is null");
            return false;
        }
        currentVoice = controller.getVolume(multiPointDevice);
        Logger.info(TAG, "currentVoice-->" + currentVoice);
        // Event 8 fires even on failure, carrying -1, before the return value is decided.
        if (listener != null) {
            listener.onEvent(8, currentVoice);
        }
        if (currentVoice == -1) {
            Logger.info(TAG, "get current voice failed");
            return false;
        } else {
            Logger.info(TAG, "get current voice success");
            return true;
        }
    }

    /**
     * 获取状态信息
     */
    public final void refreshState(UpnpDevice device) {
        // 获取音量
        refreshVolume(device);
        // 获取Mute
        refreshMute(device);
    }

    // 获取静音
    public final void refreshMute(UpnpDevice multiPointDevice) {
        if (multiPointDevice == null) {
            Logger.warn(TAG, "getMute device is null");
            return;
        }
        String muteValueString = controller.getMute(multiPointDevice);
        if (muteValueString == null) {
            Logger.info(TAG, "get mute failed...");
        } else {
            Logger.info(TAG, "get mute success");
        }
        if (listener != null) {
            // Event 9 carries the raw CurrentMute string, or null when the controller call failed.
            listener.onEvent(9, muteValueString);
        }
    }

    // 暂停
    public final synchronized boolean pause(UpnpDevice multiPointDevice) {
        if (multiPointDevice == null) {
            Logger.warn(TAG, "pause device is null");
            return false;
        }

        boolean isPauseSucess = controller.pause(multiPointDevice);
        Logger.info(TAG, "pause isSucess-->" + isPauseSucess);

        if (listener != null) {
            // Event 2 carries the pause result.
            listener.onEvent(2, isPauseSucess);
        }
        return isPauseSucess;
    }

    // 继续播放（（播放中或缓冲中）
    public final synchronized boolean resume(UpnpDevice multiPointDevice) {
        if (multiPointDevice == null) {
            Logger.warn(TAG, "resume device is null");
            return false;
        }
        boolean isResumeSuccess = controller.resume(multiPointDevice);
        if (listener != null) {
            // Event 3 carries the resume result.
            listener.onEvent(3, isResumeSuccess);
        }
        return isResumeSuccess;
    }

    // 停止
    public final synchronized boolean stop(UpnpDevice multiPointDevice) {
        if (multiPointDevice == null) {
            Logger.warn(TAG, "stop device is null");
            return false;
        }
        boolean isStopSucess = controller.stop(multiPointDevice);

        if (listener != null) {
            // Event 4 carries the stop result.
            listener.onEvent(4, isStopSucess);
        }
        return isStopSucess;
    }

    public final synchronized void refreshPosition(UpnpDevice mpDevice) {
        try {
            if (mpDevice == null) {
                Logger.info(TAG, "getPositionInfo device is null");
                return;
            }
            HashMap<String, Long> positionInfo = controller.getPositionInfo(mpDevice);
            // With both a listener and a result, a positive I() and a positive reported duration
            // queue a seek to I() times 1000 on this handler, and playerInfo is dropped so the
            // seek is queued once; UpnpDlnaController always puts the "duration" key that is
            // unboxed here.
            if (listener != null && positionInfo != null) {
                Logger.info(TAG, "Get position info and the value is " + positionInfo.size());
                if (playerInfo != null && playerInfo.I() > 0 && positionInfo.get("duration") > 0) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.arg1 = playerInfo.I() * 1000;
                    sendMessage(msg);
                    Logger.info(TAG, "start seek to startPosition : " + playerInfo.I());
                    playerInfo = null;
                }
                // Event 6 gets the map on every successful poll, including the one that queues the
                // seek.
                listener.onEvent(6, positionInfo);
            } else {
                // A null result with a positive I() still queues the seek and returns early; when
                // only the listener is missing, nothing is queued or reported.
                if (positionInfo == null) {
                    if (playerInfo != null && playerInfo.I() > 0) {
                        // start seek to startPosition
                        Logger.info(TAG, "-- send seek to startPosition msg --");
                        Message msg = Message.obtain();
                        msg.what = 7;
                        msg.arg1 = playerInfo.I() * 1000;
                        playerInfo.P(0);// do not start seek
                        // again
                        sendMessage(msg);
                        return;
                    }
                }
                Logger.info(TAG, "start seek to startPosition : " + (positionInfo == null) + "  " + (listener == null));
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the callback, is logged and swallowed here.
            Logger.error(TAG, e);
        }
    }

    /**
     * 刷新时长
     *
     * @param multiPointDevice
     */
    public final synchronized void refreshDuration(UpnpDevice multiPointDevice) {
        if (multiPointDevice == null) {
            Logger.warn(TAG, "getMediaDuration device is null");
            return;
        }
        String durationInfo = controller.getMediaDuration(multiPointDevice);
        // parseDuration turns null, empty or "NOT_IMPLEMENTED" into 0, which the check below
        // treats as failure.
        mediaDuration = parseDuration(durationInfo);
        Logger.info(TAG, "Get media duration and the value is " + mediaDuration);
        // Retries at once, by recursion with no delay. Up to 3 extra attempts are made per play,
        // since durationRetryCount is reset only in play. Each nested call also fires event 7, so one
        // call can report several times.
        if (TextUtils.isEmpty(durationInfo) || "NOT_IMPLEMENTED".equals(durationInfo) || mediaDuration <= 0) {
            try {
                Logger.warn(TAG, "Get media duration failed, retry later." + "Duration:" + durationInfo + "intLength:" + mediaDuration);
                if (durationRetryCount < 3) {
                    ++durationRetryCount;
                    refreshDuration(multiPointDevice);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        if (listener != null) {
            // Event 7 carries whole seconds, or 0 when every attempt failed.
            listener.onEvent(7, mediaDuration);
        }
    }

    // 获取状态
    public final synchronized String refreshTransportState(UpnpDevice mpDevice) {
        if (mpDevice == null) {
            Logger.warn(TAG, "getTransportState device is null");
            // A null device yields "" while a failed controller call yields null, and only the
            // latter reaches the listener as event 11.
            return "";
        }
        String transportState = controller.getTransportState(mpDevice);
        Logger.info(TAG, "Get transportState :" + transportState);
        if (listener != null) {
            listener.onEvent(11, transportState);
        }
        return transportState;
    }

}
