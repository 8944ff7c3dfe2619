// Stand-in for the ExoPlayer (not served) kernel factory: its player is Android's MediaPlayer (dkplayer's AndroidMediaPlayer).
package app.player.core.exo;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class ExoPlayerImpl extends PlayerFactory<AndroidMediaPlayer> {

    public static ExoPlayerImpl create() {
        return new ExoPlayerImpl();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return new AndroidMediaPlayer(context);
    }
}
