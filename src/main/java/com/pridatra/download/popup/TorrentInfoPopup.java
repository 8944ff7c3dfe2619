/*
 * Reads a torrent file, lists its files with check marks, and turns the checked ones into download
 * tasks. onCreate wires the storage picker, the select-all and select-playable radios, the confirm
 * button and row clicks, and then loadTorrentFiles fills torrentFiles, the list the adapter shows.
 * Per-file state sits in FileNode flags: selected marks blocked names, expanded marks files that
 * already have a task, hidden is the check mark, and level holds the file index. Each change to
 * the marks is followed by notifyDataSetChanged and refreshCheckState. Confirm inserts one
 * database row per checked file on a background thread and hands the tasks to the engine and to
 * the download fragment.
 */
package com.pridatra.download.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.pridatra.download.adapter.TorrentInfoAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.blankj.utilcode.util.SDCardUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;
import app.download.DownloadEngine;
import app.download.model.DownloadTask;
import app.download.model.DownloadTaskAdapter;
import app.download.model.FileNode;
import app.download.settings.AppSettings;
import app.torrent.LexiconFilter;
import app.torrent.TorrentHelper;
import app.util.ClipboardUtil;
import app.util.FileUtils;
import app.util.MagnetUtil;
import app.util.ToastUtil;

import torrent.decoder.ThunderDecoder;
import torrent.decoder.model.TorrentFile;

import java.util.ArrayList;
import java.util.List;

public class TorrentInfoPopup extends BottomPopupView implements View.OnClickListener {

    /**
     * Becomes the URL of every task created here, and it is also the key used to find tasks that
     * already exist.
     */
    public String magnetLink = "";
    /**
     * The local torrent path. It supplies the header info and the decoded file list, and it
     * becomes both each task's torrent path and the base of the save directory name.
     */
    public String filePath = "";
    /**
     * Passed to the adapter at construction. The row-click handler indexes this list directly by
     * adapter position.
     */
    public List<FileNode> torrentFiles = new ArrayList<>();

    /**
     * These three fields are set in onCreate. refreshCheckState uses countText and confirmButton,
     * so it cannot run before they are assigned.
     */
    public TorrentInfoAdapter adapter;
    public TextView countText;
    public TextView confirmButton;

    public TorrentInfoPopup(Context context, String magnetLink, String filePath) {
        super(context);
        this.magnetLink = magnetLink;
        this.filePath = filePath;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_torrent_info;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        findViewById(R.id.select_storage).setOnClickListener((v) -> {
            showStorageSelector(v);
        });

        RadioButton radioSelectAll = findViewById(R.id.select_all);
        RadioButton radioSelectPlayable = findViewById(R.id.select_playable);

        // Only the transition to checked acts here. Unchecking does nothing, because the other
        // radio's own handler applies its selection.
        radioSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setAllChecked(isChecked);
                }
            }
        });
        radioSelectPlayable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-playable first clears every eligible mark and then re-checks only the
                // playable files. For example, with three eligible files of which one is playable,
                // select-all shows 3 and select-playable then shows 1.
                if (isChecked) {
                    setAllChecked(false);
                    setPlayableChecked(isChecked);
                }
            }
        });

        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener((v) -> {
            onConfirmClick(v);
        });
        countText = findViewById(R.id.count);

        // 显示磁盘存储空间
        TextView storageInfo = findViewById(R.id.storage_info);
        storageInfo.setText("手机可用空间" + FileUtils.formatSize(SDCardUtils.getExternalAvailableSize()));

        // 显示种子信息
        TextView torrentName = findViewById(R.id.text_playable_path);
        TextView torrentSize = findViewById(R.id.text_total_size);
        TextView torrentFileCount = findViewById(R.id.text_total_count);

        // The header is read from filePath through TorrentHelper, separately from the decode in
        // loadTorrentFiles.
        torrentName.setText(TorrentHelper.getTorrentName(filePath));
        torrentSize.setText(FileUtils.formatSize(TorrentHelper.getTotalSize(filePath)));
        torrentFileCount.setText(TorrentHelper.getFileCount(filePath) + "");

        // 反馈提示
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setTitle("温馨提示").setMessage("即将跳转QQ官方的反馈中心，需要授权QQ登录进行反馈，请问是否跳转？");
                builder.setPositiveButton("跳转", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If no app can open the URL, startActivity throws, and the catch
                            // copies the same address and tells the user.
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wj.qq.com/s2/0000000/0000")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ClipboardUtil.copy(getContext(), "https://wj.qq.com/s2/0000000/0000");
                            ToastUtil.show("打开浏览器失败，已复制网址");
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        // 种子文件
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TorrentInfoAdapter(R.layout.item_recycler_torrent_info, torrentFiles);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // 违规资源不可选择
                if (torrentFiles.get(position).isSelected()) {
                    ToastUtil.show("违规资源，禁止解析");
                    return;
                }
                // 已存在的下载任务不可选择
                if (torrentFiles.get(position).isExpanded()) {
                    ToastUtil.show("下载任务已存在");
                    return;
                }
                // The blocked and existing-task checks come first, so a click never changes those
                // rows' marks. Existing rows stay marked from loading and are still excluded from
                // the count.
                torrentFiles.get(position).setHidden(!torrentFiles.get(position).isHidden());
                // Qualified with TorrentInfoPopup.this because the parameter named adapter hides
                // the field.
                TorrentInfoPopup.this.adapter.notifyDataSetChanged();

                refreshCheckState();
            }
        });
        recyclerView.setAdapter(adapter);

        // 加载种子文件列表
        loadTorrentFiles(filePath);
    }

    private void onConfirmClick(View v) {
        addTasksToDownload();
    }

    private void showStorageSelector(View v) {
        XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
        popupBuilder.isDestroyOnDismiss(true);
        popupBuilder.dismissOnTouchOutside(Boolean.FALSE);

        // The picker starts from the current custom save path. addTasksToDownload reads that
        // setting again at confirm time rather than using a value captured here.
        BasePopupView mPopupView = new SelectStoragePopup(getContext(), AppSettings.getCustomDownloadSavePath());
        popupBuilder.asCustom(mPopupView);
        mPopupView.show();

    }

    @Override
    public void onShow() {
        super.onShow();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Skips rows with existing tasks and blocked rows. With false it clears every eligible mark,
     * which is how select-playable starts.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < torrentFiles.size(); i++) {
            if (!torrentFiles.get(i).isExpanded() && !torrentFiles.get(i).isSelected()) {
                torrentFiles.get(i).setHidden(checked);
            }
        }
        adapter.notifyDataSetChanged();

        refreshCheckState();
    }

    public void addTasksToDownload() {
        try {
            // The toast and dismiss below run right away on the calling thread, not after the
            // inserts finish. The catch covers only starting the thread, not failures inside run.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    List<DownloadTask> downloadTasks = new ArrayList<>();
                    for (int i = 0; i < torrentFiles.size(); i++) {
                        FileNode node = torrentFiles.get(i);

                        // 跳过已存在的任务和未勾选的文件
                        if (node.isExpanded()) {
                            continue;
                        } else {
                            if (!node.isHidden()) {
                                continue;
                            }
                        }

                        // level holds the torrent's file index, as set in loadTorrentFiles.
                        int fileIndex = node.getLevel();
                        String name = node.getLabel();

                        if (AppSettings.smartDownloadEnabled) {
                            // loadTorrentFiles encodes names the same way in its lookup, so a task
                            // stored here is found there under the same name form.
                            name = Base64.encodeToString(name.getBytes(), Base64.DEFAULT);
                        }
                        // The two parts are joined with no separator, so every file of one torrent
                        // lands in one directory named from filePath.
                        String savePath = AppSettings.getCustomDownloadSavePath() + MagnetUtil.toDirectoryName(filePath) + "/";

                        // The task id and progress are stored as 0. The returned row id becomes
                        // the in-memory task's id.
                        long id = SQLite.insert(DownloadTask.class).columns(DownloadTaskAdapter.taskIdColumn, DownloadTaskAdapter.urlColumn, DownloadTaskAdapter.nameColumn,
                                        DownloadTaskAdapter.torrentPathColumn, DownloadTaskAdapter.savePathColumn, DownloadTaskAdapter.statusColumn,
                                        DownloadTaskAdapter.fileIndexColumn, DownloadTaskAdapter.progressColumn, DownloadTaskAdapter.downloadEngineColumn)
                                .values(0L, magnetLink, name,
                                        filePath, savePath, 666,
                                        fileIndex, 0, 1)
                                .executeInsert();

                        DownloadTask task = new DownloadTask();
                        task.setId(id);
                        task.setTaskId(0);
                        task.setUrl(magnetLink);
                        task.setName(name);
                        task.setSavePath(savePath);
                        task.setTorrentPath(filePath);
                        task.setStatus(666);
                        task.setFileIndex(fileIndex);
                        downloadTasks.add(task);

                        // Each task goes to the engine as soon as its row exists, before the loop
                        // moves to the next file.
                        DownloadEngine.getInstance().addTask(task);
                    }

                    // Called from the background thread, once, with every task created in the
                    // loop.
                    MainActivity.getCurrentDownloadFragment().addDownloadingTasks(downloadTasks);
                }
            }).start();
            ToastUtil.show("已添加到下载列表");
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the torrent metadata and builds one node per file. A file counts as already added when
     * a task matches the magnet link, file index and stored name.
     */
    public final void loadTorrentFiles(String filePath) {
        for (TorrentFile file : ThunderDecoder.decode(filePath).files) {
            FileNode node = new FileNode();
            String name = file.name;
            long size = file.size;
            int fileIndex = file.index;
            String path = file.path;

            node.setLabel(name);
            node.setSize(size);
            // Blocked files are still listed but never checked: not by default, not by select-all,
            // and the click handler refuses to toggle them.
            node.setSelected(LexiconFilter.isBlocked(name, false));
            // A task counts as existing only if the URL, the file index and the name all match.
            // The name is compared in the same stored form that addTasksToDownload writes.
            List<DownloadTask> downloadTasks = SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.urlColumn.is(magnetLink),
                    DownloadTaskAdapter.fileIndexColumn.is(fileIndex),
                    DownloadTaskAdapter.nameColumn.is(AppSettings.smartDownloadEnabled ? Base64.encodeToString(name.getBytes(), Base64.DEFAULT) : name)).queryList();

            boolean taskExists = downloadTasks.size() != 0; //是否已存在下载任务
            node.setExpanded(taskExists); // 标记已添加的任务
            node.setLevel(fileIndex);
            // title receives the file path and path receives the formatted size, so the setter
            // names do not match the values they hold.
            node.setTitle(path);
            node.setPath(FileUtils.formatSize(size));
            // 默认勾选已添加的任务和可播放的文件
            node.setHidden(taskExists || FileUtils.isPlayable(name) && !node.isSelected());
            // sortOrder receives the file type from FileUtils.getFileType.
            node.setSortOrder(FileUtils.getFileType(name));
            torrentFiles.add(node);
        }
        adapter.notifyDataSetChanged();

        refreshCheckState();
    }

    /**
     * With a count of 0 the text prompts the user to choose and the button turns grey and
     * disabled. With 2, it reads "已选择2个项目" and the button is enabled in the accent color.
     */
    public final void refreshCheckState() {
        int checkCount = getCheckCount();
        if (checkCount == 0) {
            countText.setText("请选择文件");
        } else {
            countText.setText("已选择" + checkCount + "个项目");
        }

        if (checkCount == 0) {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundColor(Color.parseColor("#FFCBCED3"));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * 勾选或取消所有未添加且可播放的文件
     * @param checked 是否勾选
     */
    public void setPlayableChecked(boolean checked) {
        for (int i = 0; i < torrentFiles.size(); i++) {
            // A row qualifies only if it has no existing task, is not blocked and has a playable
            // name.
            if (!torrentFiles.get(i).isExpanded() && !torrentFiles.get(i).isSelected() && FileUtils.isPlayable(torrentFiles.get(i).getLabel())) {
                torrentFiles.get(i).setHidden(checked);
            }
        }
        adapter.notifyDataSetChanged();

        refreshCheckState();
    }

    /**
     * 获取选择的文件个数
     */
    public int getCheckCount() {
        int count = 0;
        for (int i = 0; i < torrentFiles.size(); i++) {
            // Rows with existing tasks are marked on screen but not counted. For example, two
            // existing rows, two newly checked rows and one unchecked row give 2.
            if (!torrentFiles.get(i).isExpanded() && torrentFiles.get(i).isHidden()) {
                count++;
            }
        }
        return count;
    }
}
