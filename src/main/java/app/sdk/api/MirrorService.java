/*
 * Declares the operations for mirroring to devices: registering listeners, setting volume, mute
 * and display mode, seeking, replacing the device list, and starting, pausing and stopping a
 * mirror session.
 */
package app.sdk.api;

import android.content.Intent;

import com.hpplay.sdk.source.bean.MirrorInfoBean;
import com.hpplay.sdk.source.browse.data.DeviceInfo;

import java.util.ArrayList;

public interface MirrorService {
    void setPlayerListener(PlayerListener playerListener);

    void setStateListener(AdEventListener zenlerenPlayerListener);

    void setVolume(int volume);

    void start();

    void setMuted(boolean muted);

    void seekTo(int msec);

    void setDevices(ArrayList<DeviceInfo> zenlerenServiceInfos);

    /**
     * Takes an Intent together with the target devices and the mirror settings in a single call.
     */
    void startMirror(Intent data, ArrayList<DeviceInfo> zenlerenServiceInfos, MirrorInfoBean mirrorInfoBean);

    void stop();

    void updateDevices(ArrayList<DeviceInfo> zenlerenServiceInfos);

    void setDisplayMode(int mode);

    boolean isMirroring();

    void pause();
}
