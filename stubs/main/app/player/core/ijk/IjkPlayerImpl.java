// Stand-in for the ijkplayer (IjkMediaPlayer, native) kernel factory: its player is Android's MediaPlayer (dkplayer's AndroidMediaPlayer).
package app.player.core.ijk;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class IjkPlayerImpl extends PlayerFactory<AndroidMediaPlayer> {

    public static IjkPlayerImpl create() {
        return new IjkPlayerImpl();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return new AndroidMediaPlayer(context);
    }
}
