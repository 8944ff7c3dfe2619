/*
 * Bottom sheet that lets the user walk the file system and open a torrent file. onCreate sets up a
 * RecyclerView over the entries list, registers the torrent extension filter and lists startPath.
 * Tapping a directory row, including the leading "../" row, relists it through navigateTo. Tapping
 * a file that TorrentHelper accepts dismisses the sheet and shows its torrent info. navigateTo
 * rebuilds the list in a fixed order: the parent row, then directories, then files whose extension
 * matches a filter.
 */
package com.pridatra.download.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.core.BottomPopupView;
import com.pridatra.download.R;
import com.pridatra.download.adapter.FileBrowserAdapter;
import com.pridatra.download.entity.FileEntity;

import com.lxj.xpopup.util.XPopupUtils;
import app.torrent.TorrentHelper;
import app.download.core.util.FileComparator;
import app.util.FileUtils;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowserPopup extends BottomPopupView implements View.OnClickListener {
    public FileBrowserAdapter adapter;
    /**
     * Rows behind the adapter. navigateTo clears this list directly and adds rows through the
     * adapter, and the click handler reads it by adapter position.
     */
    public List<FileEntity> entries = new ArrayList<>();
    public String startPath = "";
    /**
     * Each entry is compared by exact equals against FileUtils.getFileExtension of a file name;
     * onCreate adds "torrent".
     */
    public List<String> extensionFilters = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Set from taps on any row except 0, which is always the "../" parent row.
     */
    public int selectedPosition;

    public FileBrowserPopup(Context context, String storagePath) {
        super(context);
        this.startPath = storagePath;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_file_browser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Added on every onCreate call, so a second call would list each match twice because the inner
        // extension loop adds per matching filter.
        this.extensionFilters.add("torrent");
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FileBrowserAdapter(R.layout.item_recycler_file_browser, entries);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (position != 0)
                    FileBrowserPopup.this.selectedPosition = position;
                // Directory rows and the parent row (isFile false) navigate; a file that fails
                // isValidTorrent does nothing on tap.
                if (!FileBrowserPopup.this.entries.get(position).isFile())
                    FileBrowserPopup.this.navigateTo(FileBrowserPopup.this.entries.get(position).getPath(),
                            FileBrowserPopup.this.extensionFilters);
                else if (TorrentHelper.isValidTorrent(FileBrowserPopup.this.entries.get(position).getPath())) {
                    // The sheet is dismissed first, then the info view opens with the file path
                    // and the link that the binder's getMagnetLink returns for that path.
                    FileBrowserPopup.this.dismiss();
                    TorrentHelper.showTorrentInfo(getContext(), E4Aapplication.getInstance().getBinder()
                            .getMagnetLink(FileBrowserPopup.this.entries.get(position).getPath()),
                            FileBrowserPopup.this.entries.get(position).getPath());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs after adapter is assigned because navigateTo uses it; an empty startPath only shows
        // a toast and leaves the list empty.
        navigateTo(startPath, extensionFilters);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Checks the path, then rebuilds the list only for an existing directory; a regular file or a
     * missing path that passes the root check changes nothing and shows no message.
     */
    public void navigateTo(String path, List<String> extensions) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show("文件路径错误");
            return;
        }
        File currentFile = new File(path);

        // getParentFile is null for "/" and for a bare relative name, so the root cannot be
        // listed. For example, tapping "../" in /sdcard asks for "/" and stops here with a toast.
        if (currentFile.getParentFile() == null) {
            ToastUtil.show("没有上级目录");
            return;
        }
        if (currentFile.isDirectory() && currentFile.exists()) {
            entries.clear();
            // Notifies after clearing so the RecyclerView drops the old rows before addData
            // inserts the new ones.
            adapter.notifyDataSetChanged();
            FileEntity parentEntity = new FileEntity();
            parentEntity.setName("../");
            parentEntity.setPath(currentFile.getParentFile().getPath());
            // Always false here because this branch runs only for a directory, so tapping the
            // parent row navigates.
            parentEntity.setIsFile(!currentFile.isDirectory());
            adapter.addData(parentEntity);
            // listFiles returns null when the directory cannot be read; then the parent row is the
            // only entry.
            if (currentFile.listFiles() != null) {
                List<File> dirs = new ArrayList<File>();
                List<File> files = new ArrayList<File>();
                File[] listFiles = new File(path).listFiles();
                // The comparator orders the listing by name with folders first; splitting into
                // dirs and files then adds every directory ahead of every file in that order.
                Arrays.sort(listFiles, new FileComparator(FileComparator.FOLDERS_FIRST | FileComparator.BY_NAME));
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        dirs.add(f);
                    } else {
                        files.add(f);
                    }
                }
                for (File f : dirs) {
                    FileEntity fileEntity = new FileEntity();
                    fileEntity.setIsFile(false);
                    fileEntity.setName(f.getName());
                    fileEntity.setPath(f.getPath());
                    fileEntity.setFile(f);
                    this.adapter.addData(fileEntity);
                }
                // Only files whose extension equals a filter entry get a row; with an empty
                // extensions list, only directories appear.
                for (File f : files) {
                    for (String extension : extensions) {
                        if (FileUtils.getFileExtension(f.getName()).equals(extension)) {
                            FileEntity fileEntity = new FileEntity();
                            fileEntity.setIsFile(true);
                            fileEntity.setName(f.getName());
                            fileEntity.setPath(f.getPath());
                            fileEntity.setFile(f);
                            this.adapter.addData(fileEntity);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getMaxHeight() {
        // Same 90% window-height cap as the other sheets.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
