/*
 * Handles the OK button of the rename dialog: it rejects an empty name or the current name,
 * renames the file on disk, and only after that rename succeeds updates the task name in memory
 * and in the database. It returns true for both rejections and for a failed rename, false after
 * success.
 */
package app.download.fragment;

import android.util.Base64;
import android.view.View;

import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import app.download.model.DownloadTask;
import app.download.model.DownloadTaskAdapter;
import app.download.settings.AppSettings;
import app.util.FileUtils;

import java.util.regex.Matcher;

public class RenameInputListener implements OnInputDialogButtonClickListener<InputDialog> {

    public final ItemMenuListener listener;

    public RenameInputListener(ItemMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onClick(InputDialog dialog, View buttonView, String inputText) {
        if (inputText.equals("")) {
            DownloadFragment.showEmptyNameError("文件名不能为空");
            return true;
        }
        if (inputText.equals(listener.task.getName())) {
            DownloadFragment.showSameNameError("文件名与原先一致");
            return true;
        }
        String filePath = DownloadFragment.buildFilePath(listener.task.getSavePath(), listener.task.getName());
        // \Q and \E make the old name match literally and quoteReplacement keeps any $ or \ in the
        // new name literal; every occurrence of the old name in the path is replaced, directory
        // parts included.
        String newPath = filePath.replaceAll("\\Q" + listener.task.getName() + "\\E", Matcher.quoteReplacement(inputText));
        if (FileUtils.rename(filePath, newPath)) {
            // With smart download on, the task name and the database column take the Base64 form
            // of the input, while the file on disk keeps the plain name.
            String encodedName = AppSettings.smartDownloadEnabled
                    ? Base64.encodeToString(inputText.getBytes(), Base64.DEFAULT)
                    : inputText;
            listener.task.setName(encodedName);
            // The update runs asynchronously, so the in-memory name changes before the stored one.
            SQLite.update(DownloadTask.class)
                    .set(DownloadTaskAdapter.nameColumn.eq(AppSettings.smartDownloadEnabled ? Base64.encodeToString(inputText.getBytes(), Base64.DEFAULT) : inputText))
                    .where(DownloadTaskAdapter.idColumn.is(listener.task.getId()))
                    .async()
                    .execute();
            DownloadFragment.showRenameSuccess("重命名成功");
            return false;
        }
        DownloadFragment.showRenameFailed("重命名失败");
        return true;
    }
}
