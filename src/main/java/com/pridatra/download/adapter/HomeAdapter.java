/*
 * Shows the home tiles from HomeEntity items. BaseQuickAdapter calls convert for each tile, which
 * sets its icon resource and title.
 */
package com.pridatra.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;
import com.pridatra.download.entity.HomeEntity;

import java.util.List;

/**
 * Grid of home tiles; the item layout has an icon and a title.
 */
public class HomeAdapter extends BaseQuickAdapter<HomeEntity, BaseViewHolder> {
    public HomeAdapter(int layoutResId, List<HomeEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeEntity item) {
        holder.setImageResource(R.id.icon, item.getIconRes());
        holder.setText(R.id.title, item.getTitle());
    }
}
