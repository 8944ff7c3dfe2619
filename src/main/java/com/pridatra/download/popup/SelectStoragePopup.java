/*
 * Bottom sheet for picking the download directory. It lists only the subdirectories of a path and
 * marks the one matching the saved custom path. Tapping a row descends into it, the superior
 * button climbs to the parent, and the select button opens a confirm dialog. Confirming saves
 * currentPath through AppSettings and closes the sheet. currentPath is the state these paths
 * share: navigateTo sets it before listing, and both the dialog text and the saved value read it
 * at click time.
 */
package com.pridatra.download.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.pridatra.download.R;
import com.pridatra.download.adapter.FileBrowserAdapter;
import com.pridatra.download.entity.FileEntity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.util.XPopupUtils;
import app.download.settings.AppSettings;
import app.torrent.TorrentHelper;
import app.download.core.util.FileComparator;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectStoragePopup extends BottomPopupView implements View.OnClickListener {
    public FileBrowserAdapter adapter;
    public List<FileEntity> entries = new ArrayList<>();
    /**
     * The starting directory. It is shown in the header and listed first in onCreate, and only the
     * constructor assigns it.
     */
    public String storagePath = "";
    /**
     * The directory last accepted by navigateTo; this is the value the confirm dialog saves.
     */
    public String currentPath = "";
    public RecyclerView recyclerView;
    /**
     * Set from taps on any row except 0, the "../" parent row.
     */
    public int selectedPosition;
    /**
     * Kept in a field so the creation callback, built before asConfirm returns, can reach its own
     * dialog.
     */
    public ConfirmPopupView confirmPopup;

    public SelectStoragePopup(Context context, String storagePath) {
        super(context);
        this.storagePath = storagePath;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_select_storage;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((TextView) this.findViewById(R.id.storage_path)).setText("当前存储路径：" + storagePath);
        findViewById(R.id.superior).setOnClickListener(this);
        findViewById(R.id.select_storage).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FileBrowserAdapter(R.layout.item_recycler_file_browser, entries);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (position != 0)
                    selectedPosition = position;
                // Directory rows, including "../", relist through navigateTo.
                if (!entries.get(position).isFile())
                    navigateTo(entries.get(position).getPath());
                else if (TorrentHelper.isValidTorrent(entries.get(position).getPath())) {
                    SelectStoragePopup.this.dismiss();
                    TorrentHelper.showTorrentInfo(getContext(), E4Aapplication.getInstance().getBinder()
                            .getMagnetLink(entries.get(position).getPath()), entries.get(position).getPath());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // If storagePath is empty or has no parent, currentPath keeps its initial empty string and
        // the list stays empty.
        navigateTo(storagePath);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {


    }

    public void navigateTo(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show("文件路径错误");
            return;
        }
        File currentFile = new File(path);

        // Root check: getParent of /storage is "/", and navigating to "/" stops here with the
        // no-parent toast.
        if (currentFile.getParentFile() == null) {
            ToastUtil.show("没有上级目录");
            return;
        }
        // Unlike FileBrowserPopup's version, currentPath is updated once the parent check passes,
        // even if the path then turns out not to be an existing directory.
        currentPath = path;
        if (currentFile.isDirectory() && currentFile.exists()) {
            entries.clear();
            adapter.notifyDataSetChanged();
            FileEntity parentEntity = new FileEntity();
            parentEntity.setName("../");
            parentEntity.setPath(currentFile.getParentFile().getPath());
            parentEntity.setIsFile(!currentFile.isDirectory());
            adapter.addData(parentEntity);
            if (currentFile.listFiles() != null) {
                File[] listFiles = new File(path).listFiles();
                // Files are sorted along with folders but then skipped, so only directories become
                // rows, in the comparator's name order.
                Arrays.sort(listFiles, new FileComparator(FileComparator.FOLDERS_FIRST | FileComparator.BY_NAME));
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        FileEntity fileEntity = new FileEntity();
                        fileEntity.setIsFile(false);
                        fileEntity.setName(f.getName());
                        fileEntity.setPath(f.getPath());
                        fileEntity.setFile(f);
                        // A trailing slash is appended before comparing, so folder
                        // /sdcard/Download is marked when the saved value is "/sdcard/Download/"
                        // but not when it is "/sdcard/Download".
                        fileEntity.setCurrentStorage((f.getPath() + "/").equals(AppSettings.getCustomDownloadSavePath()));
                        this.adapter.addData(fileEntity);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_storage:
                // Each tap builds a new confirm dialog and replaces confirmPopup.
                XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
                popupBuilder.setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated(BasePopupView popupView) {
                        // Styles the confirm button once the dialog is created; confirmPopup is
                        // assigned by the asConfirm call below before show shows it.
                        confirmPopup.getConfirmTextView().setTextColor(getResources().getColor(R.color.colorAccent));
                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        // Returning false leaves back-key handling to the popup's default.
                        return false;
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {

                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {

                    }

                    @Override
                    public void onShow(BasePopupView popupView) {

                    }
                });

                // The trailing null and false give no cancel listener and a visible cancel button;
                // the message embeds currentPath as it is at tap time.
                confirmPopup = popupBuilder.asConfirm("提示", "确定选择 \"" + currentPath + "\" 为存储路径?",
                        "取消", "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The success toast reads the path back from AppSettings instead
                                // of echoing currentPath; the sheet closes whether or not the save
                                // succeeds.
                                if (AppSettings.setCustomDownloadSavePath(currentPath)) {
                                    ToastUtil.show("下载路径更改成功" + AppSettings.getCustomDownloadSavePath());
                                } else {
                                    ToastUtil.show("下载路径更改失败");
                                }
                                SelectStoragePopup.this.dismiss();
                            }
                        }, null, false);
                confirmPopup.show();
                return;
            case R.id.superior:
                // Climbs one level. getParent returns null for a bare name or "/", which
                // navigateTo reports with the path-error toast. For example, from
                // /storage/emulated/0 this lists /storage/emulated.
                navigateTo(new File(currentPath).getParent());
                return;
            default:
                return;
        }
    }
}
