/*
 * Shows magnet search results, one row per MagnetEntity. convert copies its title, size and time
 * strings into the row as they are, unformatted.
 */
package com.pridatra.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;
import com.pridatra.download.entity.MagnetEntity;

import java.util.List;

/**
 * Rows of magnet-search results: title, size and date.
 */
public class SearchListAdapter extends BaseQuickAdapter<MagnetEntity, BaseViewHolder> {
    public SearchListAdapter(int layoutResId, List<MagnetEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MagnetEntity item) {
        holder.setText(R.id.magnet_title, item.getTitle());
        holder.setText(R.id.magnet_size, item.getSize());
        holder.setText(R.id.magnet_time, item.getTime());
    }
}
