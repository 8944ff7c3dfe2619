package com.pridatra.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;
import com.pridatra.download.entity.FileEntity;

import java.util.List;

/**
 * Rows of the file browsers: the name (folders end with "/") and a mark on the current download
 * folder.
 */
public class FileBrowserAdapter extends BaseQuickAdapter<FileEntity, BaseViewHolder> {
    public FileBrowserAdapter(int layoutResId, List<FileEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileEntity item) {
        // Entries that are not files get a trailing "/" unless they already end with one: "Movies"
        // shows as "Movies/", "a.mp4" stays as is.
        boolean folder = !item.isFile() && !item.getName().endsWith("/");
        holder.setText(R.id.file_name, folder ? item.getName() + "/" : item.getName());
        // The current-folder mark is hidden on every other entry.
        holder.setGone(R.id.file_current, !item.isCurrentStorage());
    }
}
