/*
 * Opens a player screen for a path, choosing APlayer when the saved player index is 4 and the
 * full-screen player otherwise.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.one.aplayer.AplayerActivity;
import com.pridatra.download.activity.FullScreenPlayerActivity;

import app.download.model.PlayInfo;

public class PlayerLauncher {
    public static void play(Context context, PlayInfo playInfo) {
        // The PlayInfo's name is what goes into the url argument.
        launchPlayer(context, playInfo.getName(), playInfo.getPlayPath());
    }

    public static void launchPlayer(Context context, String url, String playPath) {
        // An empty or null path stops here with a toast, before any player starts.
        if (TextUtils.isEmpty(playPath)) {
            ToastUtil.show("播放地址错误");
            return;
        }
        String getMediaPlayerIndex = "getMediaPlayerIndex ";
        String indexLog = getMediaPlayerIndex + PlayerSelector.getPlayerIndex();
        if (PlayerSelector.getPlayerIndex() == 4) {
            // The title is passed as empty, and the handler ignores every message.
            AplayerActivity.start(context, url, playPath, "", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                }
            });
        } else
            FullScreenPlayerActivity.startFullScreen(context, url, playPath);
    }
}
