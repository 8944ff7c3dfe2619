// Stand-in for the KSY player (libksyplayer, native) kernel factory: its player is Android's MediaPlayer (dkplayer's AndroidMediaPlayer).
package app.player.core.ksy;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class KsyPlayerImpl extends PlayerFactory<AndroidMediaPlayer> {

    public static KsyPlayerImpl create() {
        return new KsyPlayerImpl();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return new AndroidMediaPlayer(context);
    }
}
