/*
 * Shows the sniffed links, one per row. convert sets the link text of each SniffingLinkEntity.
 */
package com.pridatra.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;
import com.pridatra.download.entity.SniffingLinkEntity;

/**
 * Rows of SniffingPopup: one sniffed link each.
 */
public class SniffingAdapter extends BaseQuickAdapter<SniffingLinkEntity, BaseViewHolder> {
    public SniffingAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, SniffingLinkEntity item) {
        holder.setText(R.id.sniff_link, item.getLink());
    }
}
