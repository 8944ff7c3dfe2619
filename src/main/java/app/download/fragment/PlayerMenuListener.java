/*
 * Turns a pick from the third-party player menu into a play path: the menu index becomes the
 * buildPlayInfo mode for the stored task, and FileOpener.openWithPlayer opens the resulting path
 * from the host activity.
 */
package app.download.fragment;

import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.pridatra.download.activity.MainActivity;

import app.download.model.PlayInfo;
import app.util.FileOpener;

public class PlayerMenuListener implements OnMenuItemClickListener<BottomMenu> {

    public final ItemMenuListener listener;

    public PlayerMenuListener(ItemMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onClick(BottomMenu menu, CharSequence text, int index) {
        MainActivity activity = DownloadFragment.mainActivityOf(listener.fragment);
        PlayInfo playInfo = listener.fragment.buildPlayInfo(listener.task, index);
        FileOpener.openWithPlayer(activity, playInfo.getPath());
        return false;
    }
}
