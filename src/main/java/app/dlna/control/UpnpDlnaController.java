/*
 * Implements DlnaController with UPnP actions: each call looks up the AVTransport or
 * RenderingControl service on the given device by URN, fetches the named action, sets InstanceID 0
 * and any other arguments, runs execute with the stored hostAddress and reads the named output. A
 * missing service, a missing action or a failed execute ends the call with -1, null or false
 * rather than throwing. Listener changes, readiness and release are not per device; they go to the
 * DlnaManager singleton and its shared UpnpClient.
 */
package app.dlna.control;

import android.text.TextUtils;

import upnp.core.UpnpAction;
import upnp.core.UpnpDevice;
import upnp.core.UpnpService;
import upnp.core.event.EventListener;
import app.loader.Logger;
import app.picture.AppContext;

import java.util.HashMap;

public class UpnpDlnaController implements DlnaController {
    /**
     * Passed to every execute call; DlnaControlHandler supplies the session uid here.
     */
    public String hostAddress;

    public UpnpDlnaController(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    @Override
    public void unsubscribe(EventListener listener) {
        // Listeners live on the shared UpnpClient, so removal does nothing before
        // DlnaManager.init.
        DlnaManager.getInstance().removeListener(listener);
    }

    // 获取设备当前音量
    @Override
    public int getVolume(UpnpDevice device) {
        UpnpService renderingControlService = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (renderingControlService == null) {
            return -1;
        }
        UpnpAction getVolumeAction = renderingControlService.getAction("GetVolume");
        if (getVolumeAction == null) {
            return -1;
        }
        getVolumeAction.setArgument("InstanceID", "0");
        getVolumeAction.setArgument("Channel", "Master");
        // -1 also stands for a missing service or action, so a caller cannot tell which step
        // failed.
        boolean isSucess = getVolumeAction.execute(hostAddress);
        if (isSucess) {
            // The value read by getInt is passed through unscaled.
            return getVolumeAction.getInt("CurrentVolume");
        } else {
            return -1;
        }
    }

    @Override
    public String getMediaDuration(UpnpDevice device) {
        UpnpService avtService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (avtService == null) {
            return null;
        }

        UpnpAction getMediaInfoAction = avtService.getAction("GetMediaInfo");
        if (getMediaInfoAction == null) {
            return null;
        }
        getMediaInfoAction.setArgument("InstanceID", "0");

        boolean isSucess = getMediaInfoAction.execute(hostAddress);
        if (isSucess) {
            // Returned as the raw string, which can be empty or "NOT_IMPLEMENTED"; the handler's
            // parseDuration turns those into 0.
            String durationInfo = getMediaInfoAction
                    .getString("MediaDuration");
            return durationInfo;
        } else {
            return null;
        }
    }

    @Override
    public String getTransportState(UpnpDevice device) {
        UpnpService avtService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (avtService == null) {
            return null;
        }

        UpnpAction getTransportInfoAction = avtService
                .getAction("GetTransportInfo");
        if (getTransportInfoAction == null) {
            return null;
        }
        getTransportInfoAction.setArgument("InstanceID", "0");

        boolean isSucess = getTransportInfoAction.execute(hostAddress);
        if (isSucess) {
            // The raw CurrentTransportState string, returned unmapped.
            String transportState = getTransportInfoAction
                    .getString("CurrentTransportState");
            return transportState;
        } else {
            return null;
        }
    }

    @Override
    public void subscribe(EventListener listener) {
        DlnaManager.getInstance().addListener(listener);
    }

    @Override
    public boolean isReady(UpnpDevice device) {
        // Readiness is judged by whether DlnaManager reports the AVTransport service as playing;
        // false before DlnaManager.init.
        return DlnaManager.getInstance().isPlaying(device);
    }

    // 获取静音
    @Override
    public String getMute(UpnpDevice device) {
        UpnpService renderingControlService = device
                .getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (renderingControlService == null) {
            return null;
        }
        UpnpAction getMuteAction = renderingControlService.getAction("GetMute");
        if (getMuteAction == null) {
            return null;
        }
        getMuteAction.setArgument("InstanceID", "0");
        getMuteAction.setArgument("Channel", "Master");

        // A failed call returns null, as the other getters do.
        if (!getMuteAction.execute(hostAddress)) {
            return null;
        }
        // CurrentMute is returned as text, not parsed to a boolean.
        return getMuteAction.getString("CurrentMute");
    }

    @Override
    public HashMap<String, Long> getPositionInfo(UpnpDevice device) {
        UpnpService avtService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        Logger.info("MultiPointController", " start get positionInfo " + (avtService == null));
        if (avtService == null) {
            return null;
        }

        UpnpAction getPositionInfoAction = avtService
                .getAction("GetPositionInfo");
        Logger.info("MultiPointController", "action is null " + (getPositionInfoAction == null));
        if (getPositionInfoAction == null) {
            return null;
        }
        getPositionInfoAction.setArgument("InstanceID", "0");
        boolean isSucess = getPositionInfoAction.execute(hostAddress);
        Logger.info("MultiPointController", "uis get successful " + isSucess);
        if (isSucess) {
            HashMap<String, Long> positionInfo = new HashMap<String, Long>();
            String absTime = getPositionInfoAction.getString("AbsTime");
            String relTime = getPositionInfoAction.getString("RelTime");
            String duration = getPositionInfoAction.getString("TrackDuration");
            Logger.info("MultiPointController", " position is  " + absTime + " relTime " + relTime);
            long position = 0;
            long realPos = 0;
            // AbsTime is preferred; only when it is empty or "NOT_IMPLEMENTED" is RelTime parsed,
            // as is.
            if (TextUtils.isEmpty(absTime) || TextUtils.equals(absTime, "NOT_IMPLEMENTED")) {
                position = AppContext.parseTime(relTime);
                Logger.info("MultiPointController", "use reltime " + position);
            } else {
                realPos = TextUtils.isEmpty(relTime) || TextUtils.equals(relTime, "NOT_IMPLEMENTED") ? 0 : AppContext.parseTime(relTime);
                position = AppContext.parseTime(absTime);
                // An AbsTime that parses to 0 or less, or that equals the TrackDuration string, is
                // replaced by a positive RelTime, else by 0.
                if (position <= 0 || TextUtils.equals(absTime, duration)) {
                    if (realPos > 0) {
                        position = realPos;
                    } else {
                        position = 0;
                    }
                }
            }
            Logger.info("MultiPointController", "dlna call back time : position :   " + position + " TrackDuration:  " + duration);
            // The map holds the smaller value as position and the larger as duration: a parsed
            // position of 70 with duration 60 gives position 60, duration 70; a duration of 0 with
            // position 30 gives position 0, duration 30.
            long durationPosition = AppContext.parseTime(duration);
            positionInfo.put("position", position > durationPosition ? durationPosition : position);
            positionInfo.put("duration", position > durationPosition ? position : durationPosition);
            return positionInfo;
        } else {
            return null;
        }
    }

    @Override
    public boolean setMediaAndPlay(UpnpDevice device, String url, String metaDataString) {
        UpnpService avtService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (avtService == null) {
            return false;
        }

        Logger.info("MultiPointController", "actionList-->" + avtService.getActions().toString());
        UpnpAction setAVTransportURI = avtService.getAction("SetAVTransportURI");
        if (setAVTransportURI == null) {
            return false;
        }

        // Both actions are looked up before either runs, so a renderer lacking Play never has its
        // URI changed.
        UpnpAction playAction = avtService.getAction("Play");
        if (playAction == null) {
            return false;
        }
        // An empty url is rejected after the lookups but before any request goes out.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        setAVTransportURI.setArgument("InstanceID", 0);
        setAVTransportURI.setArgument("CurrentURI", url);
        setAVTransportURI
                .setArgument("CurrentURIMetaData", metaDataString);

        // Play is sent only after SetAVTransportURI succeeds, and its result becomes the method's
        // result.
        if (!setAVTransportURI.execute(hostAddress)) {
            return false;
        }

        playAction.setArgument("InstanceID", 0);
        playAction.setArgument("Speed", "1");
        return playAction.execute(hostAddress);
    }

    // 继续播放（（播放中或缓冲中）
    @Override
    public boolean resume(UpnpDevice device) {
        UpnpService upnpService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (upnpService == null) {
            return false;
        }

        Logger.info("MultiPointController", "actionList-->" + upnpService.getActions().toString());
        // Same Play request as the second step of setMediaAndPlay, without setting a new URI.
        UpnpAction playAction = upnpService.getAction("Play");
        if (playAction == null) {
            return false;
        }

        playAction.setArgument("InstanceID", 0);
        playAction.setArgument("Speed", "1");
        return playAction.execute(hostAddress);
    }

    // 跳转
    @Override
    public boolean seek(UpnpDevice device, String target) {
        UpnpService upnpService = device
                .getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (upnpService == null) {
            return false;
        }

        UpnpAction seekAction = upnpService.getAction("Seek");
        if (seekAction == null) {
            return false;
        }
        seekAction.setArgument("InstanceID", "0");
        // REL_TIME is tried first; on failure the same action object is reused with Unit ABS_TIME
        // and the same target, so up to two requests go out.
        seekAction.setArgument("Unit", "REL_TIME");
        seekAction.setArgument("Target", target);

        boolean isSucess = seekAction.execute(hostAddress);
        if (!isSucess) {
            seekAction.setArgument("Unit", "ABS_TIME");
            seekAction.setArgument("Target", target);
            isSucess = seekAction.execute(hostAddress);
        }
        return isSucess;
    }

    // 暂停
    @Override
    public boolean pause(UpnpDevice device) {
        UpnpService upnpService = device
                .getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (upnpService == null) {
            return false;
        }

        UpnpAction pauseAction = upnpService.getAction("Pause");
        if (pauseAction == null) {
            return false;
        }
        pauseAction.setArgument("InstanceID", 0);

        return pauseAction.execute(hostAddress);
    }

    // 设置音量
    @Override
    public boolean setVolume(UpnpDevice device, int progress) {
        UpnpService renderingControlService = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (renderingControlService == null) {
            return false;
        }

        UpnpAction setVolumeAction = renderingControlService.getAction("SetVolume");
        if (setVolumeAction == null) {
            return false;
        }
        setVolumeAction.setArgument("InstanceID", "0");
        setVolumeAction.setArgument("Channel", "Master");
        // progress goes out unchanged; nothing here clamps it to the renderer's volume range.
        setVolumeAction.setArgument("DesiredVolume", progress);
        return setVolumeAction.execute(hostAddress);
    }

    // 停止
    @Override
    public boolean stop(UpnpDevice device) {
        UpnpService upnpService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (upnpService == null) {
            return false;
        }

        UpnpAction stopAction = upnpService.getAction("Stop");
        if (stopAction == null) {
            return false;
        }

        stopAction.setArgument("InstanceID", 0);
        return stopAction.execute(hostAddress);
    }

    @Override
    public void release() {
        // Stops the UpnpClient shared through DlnaManager, not one owned by this controller, so
        // every user of the singleton is affected until DlnaManager.init starts it again.
        DlnaManager.getInstance().release();
    }
}
