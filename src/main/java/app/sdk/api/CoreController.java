/*
 * Declares the calls a cast-session core must accept. These are binding with credentials and a
 * channel plus an SdkCallback, registering browse, service, player, state and connection
 * listeners, and browsing for devices. They also cover connecting to a LelinkServiceInfo, either
 * without a result or with a boolean one, playback control through pause, resume, stop, volume and
 * mute, and release.
 */
package app.sdk.api;

import android.content.Context;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.sdk.source.core.browse.api.BrowseListener;

/**
 * The SDK core that ModuleLoader loads at run time; ZenlerenSourceSDK hands every call to it.
 */
public interface CoreController {
    void bind(Context context, String certifyInfo, String userID, String appID, String secretKey, String channel, SdkCallback listener);

    void setBrowseListener(BrowseListener listener);

    void setServiceManager(ServiceManager manager);

    void setPlayerListener(PlayerListener listener);

    void setStateListener(AdListener listener);

    void setConnectionListener(ConfigEvent listener);

    void enableMute(boolean muted);

    void enableMirrorAudio(boolean mirrorAudio);

    void connect(LelinkServiceInfo service);

    boolean connectWithResult(LelinkServiceInfo service);

    void pause();

    void resume();

    void stop();

    void setVolume(int volume);

    void setMuted(int muted);

    void startBrowse(boolean filterMirror, boolean filterCloudMirror);

    void setPlayerInfo(LelinkPlayerInfo info);

    void release();
}
