package com.pridatra.download.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;

import app.download.model.FileNode;

import java.util.List;

/**
 * Rows of TorrentInfoPopup. As the popup uses FileNode: hidden = checked, expanded = a task
 * already exists, selected = blocked, label = file name, path = formatted size.
 */
public class TorrentInfoAdapter extends BaseQuickAdapter<FileNode, BaseViewHolder> {
    public TorrentInfoAdapter(int layoutResId, List<FileNode> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileNode item) {
        holder.<CheckBox>getView(R.id.torrent_file_check).setChecked(item.isHidden());
        // The box can be changed only when the file has no task yet and is not blocked.
        holder.setEnabled(R.id.torrent_file_check, !item.isExpanded() && !item.isSelected());
        holder.setText(R.id.torrent_file_name, item.getLabel());
        // Blocked takes precedence when both flags are set; with neither, the size is shown alone.
        String state = item.isSelected() ? " · 违规资源" : item.isExpanded() ? " · 已添加" : "";
        holder.setText(R.id.torrent_file_size, item.getPath() + state);
    }
}
