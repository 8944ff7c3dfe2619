/*
 * Keeps the chosen video player kernel as an integer under MediaPlayerIndex in preferences, and
 * maps it to a PlayerFactory or a display name. Indexes 0 to 3 pick MediaPlayer, IjkPlayer,
 * ExoPlayer and KsyPlayer. Index 4 is APlayer, which is launched separately and has no factory
 * here. showPlayerDialog lets the user pick one, swaps the factory inside the shared
 * VideoViewConfig, saves the index and reports back through PlayerChoiceListener.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.Field;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;
import app.player.core.exo.ExoPlayerImpl;
import app.player.core.ijk.IjkPlayerImpl;
import app.player.core.ksy.KsyPlayerImpl;

public class PlayerSelector {
    public interface PlayerChoiceListener {
        void onSelected(String playerName);
        void onFailed();
    }

    /**
     * Any index outside 0 to 3, including 4 for APlayer, falls back to IjkPlayer.
     */
    public static PlayerFactory getPlayer() {
        int selectedPlayer = getPlayerIndex();
        if (selectedPlayer == 0) {
            return AndroidMediaPlayerFactory.create();
        } else if (selectedPlayer == 1) {
            return IjkPlayerImpl.create();
        } else if (selectedPlayer == 2) {
            return ExoPlayerImpl.create();
        } else if (selectedPlayer == 3) {
            return KsyPlayerImpl.create();
        }
        else {
            return IjkPlayerImpl.create();
        }
    }

    /**
     * Index 4 is checked first because getPlayer would report IjkPlayer for it; every other name
     * is derived from the factory's class.
     */
    public static String getPlayerName() {
        if (getPlayerIndex() == 4) {
            return "APlayer";
        }
        PlayerFactory player = getPlayer();
        if (player instanceof ExoPlayerImpl) return "ExoPlayer";
        if (player instanceof IjkPlayerImpl) return "IjkPlayer";
        if (player instanceof AndroidMediaPlayerFactory) return "MediaPlayer";
        if (player instanceof KsyPlayerImpl) return "KsyPlayer";
        return "unknown";
    }

    public static int getPlayerIndex() {
        // When nothing is saved, the default is 1, which is IjkPlayer.
        return (Integer) SpHelper.getPref("MediaPlayerIndex", 1);
    }

    /**
     * Reads the name straight from the index, so an out-of-range value such as 7 gives unknown
     * here, while getPlayerName gives IjkPlayer.
     */
    public static String getPlayerNameByIndex() {
        int selectedPlayer = getPlayerIndex();
        if (selectedPlayer == 4) return "APlayer";
        if (selectedPlayer == 3) return "KsyPlayer";
        if (selectedPlayer == 2) return "ExoPlayer";
        if (selectedPlayer == 1) return "IjkPlayer";
        if (selectedPlayer == 0) return "MediaPlayer";
        return "unknown";
    }

    public static void showPlayerDialog(Context context,PlayerChoiceListener listener) {
        try {
            final String players[] = {"MediaPlayer", "IjkPlayer", "ExoPlayer", "KsyPlayer","APlayer"};
            // A second copy of the names, because entries in players may get a (使用中) suffix and
            // the comparisons below need the bare names. Both arrays follow the index order stored
            // in preferences.
            final String playerModules[] = {"MediaPlayer", "IjkPlayer", "ExoPlayer", "KsyPlayer","APlayer"};
            // Preselects the current player; a name that matches none of the checks leaves the
            // first entry checked.
            int checkedItem = 0;
            String playerName = getPlayerName();
            if (playerName.equals("APlayer")) {
                players[4] += "(使用中)";
                checkedItem = 4;
            }
            if (playerName.equals("KsyPlayer")) {
                players[3] += "(使用中)";
                checkedItem = 3;
            }
            if (playerName.equals("ExoPlayer")) {
                players[2] += "(使用中)";
                checkedItem = 2;
            }
            if (playerName.equals("IjkPlayer")) {
                players[1] += "(使用中)";
                checkedItem = 1;
            }
            if (playerName.equals("MediaPlayer")) {
                players[0] += "(使用中)";
                checkedItem = 0;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("切换播放器内核");
            builder.setSingleChoiceItems(players, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // APlayer needs no factory swap, so only its index is saved.
                    if (which == 4) {
                        savePlayerIndex(which);
                        // The listener gets the label as shown, which carries the suffix when the
                        // already active entry is picked.
                        listener.onSelected(players[which]);
                        return;
                    }
                    PlayerFactory player = null;
                    if (playerModules[which].equals("KsyPlayer")) {
                        player = KsyPlayerImpl.create();
                    }
                    if (playerModules[which].equals("ExoPlayer")) {
                        player = ExoPlayerImpl.create();
                    }
                    if (playerModules[which].equals("IjkPlayer")) {
                        player = IjkPlayerImpl.create();
                    }
                    if (playerModules[which].equals("MediaPlayer")) {
                        player = AndroidMediaPlayerFactory.create();
                    }
                    if (player == null) {
                        listener.onFailed();
                        return;
                    }
                    //修改播放器核心（修改执行体）
                    VideoViewConfig config = VideoViewManager.getConfig();
                    try {
                        // Replaces VideoViewConfig's final mPlayerFactory field by reflection, so
                        // renaming that field makes the switch fail at runtime.
                        Field field = config.getClass().getDeclaredField("mPlayerFactory");
                        field.setAccessible(true);
                        field.set(config, player);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailed();
                    }
                    savePlayerIndex(which);

                    listener.onSelected(players[which]);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean savePlayerIndex(int index) {
        // Returns SpHelper.putPref's result. getPlayer reads the index again on every call, so the
        // new choice takes effect at once.
        return SpHelper.putPref("MediaPlayerIndex", index);
    }
}
