/*
 * Dispatches a pick from the task menu built by DownloadFragment.showItemMenu on its label text
 * rather than its index, since the entries shown vary per task. Each branch calls back into the
 * fragment, writes to the clipboard, launches the QR share screen or opens a follow-up dialog, and
 * every branch returns false. The rename and third-party play branches pass this listener on, so
 * RenameInputListener and PlayerMenuListener read the same fragment and task from it.
 */
package app.download.fragment;

import android.content.ClipboardManager;
import android.graphics.Color;

import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.pridatra.download.activity.QRCodeShareActivity;

import app.download.model.DownloadTask;

/** 列表项操作菜单点击监听器。 */
public class ItemMenuListener implements OnMenuItemClickListener<BottomMenu> {

    /**
     * Fragment and task captured when the menu opened; the follow-up listeners read both through
     * these fields.
     */
    public final DownloadFragment fragment;
    public final DownloadTask task;

    public ItemMenuListener(DownloadFragment fragment, DownloadTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public boolean onClick(BottomMenu bottomMenu, CharSequence selected, int index) {
        ClipboardManager clipboard;
        // Cases must match showItemMenu's labels exactly; 取消 and any unmatched text reach default.
        switch (selected.toString()) {
            case "重命名文件": {
                new InputDialog("重命名文件", "请输入重命名文件名", "确定", "取消", "请输入文件名")
                        .setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true))
                        .setCancelable(false)
                        .setOkButton(new RenameInputListener(this))
                        .show();
                return false;
            }
            case "第三方播放器播放": {
                // Only position matters here: PlayerMenuListener passes the index as the
                // buildPlayInfo mode, so entry 0 is the local server URL, 1 the file URL and 2 the
                // prepared file path.
                String[] playModes = new String[] { "模式一（本地服务器）", "模式二（本地文件）", "模式三（本地文件）" };
                BottomMenu.show(playModes).setOnMenuItemClickListener(new PlayerMenuListener(this));
                return false;
            }
            case "二维码分享":
                try {
                    QRCodeShareActivity.launch(fragment.getContext(), task.getName(), task.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case "多选":
                fragment.setSelectionMode(true);
                return false;
            case "删除":
                fragment.confirmDeleteItem(task);
                return false;
            case "复制下载链接":
                // Both copy entries put plain text on the clipboard through the host activity's
                // clipboard service; the path copy resolves the file with buildFilePath first.
                clipboard = (ClipboardManager) DownloadFragment.mainActivityOf(fragment).getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                clipboard.setText(task.getUrl());
                DownloadFragment.showCopySuccess("复制成功");
                return false;
            case "复制文件路径":
                clipboard = (ClipboardManager) DownloadFragment.mainActivityOf(fragment).getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                clipboard.setText(DownloadFragment.buildFilePath(task.getSavePath(), task.getName()));
                DownloadFragment.showCopyPathSuccess("复制成功");
                return false;
            case "边下边播":
                fragment.showPlayMenu(task);
                return false;
            case "强制完成":
                DownloadFragment.forceCompleteTask(fragment, task);
                return false;
            default:
                return false;
        }
    }
}
