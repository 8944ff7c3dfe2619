/*
 * Shows the download notes as rows of an icon and a question. BaseQuickAdapter calls convert for
 * each visible item.
 */
package com.pridatra.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;
import com.pridatra.download.entity.TipsEntity;

import java.util.List;

/**
 * Rows of the download notes: icon and question.
 */
public class DownloadNoticeAdapter extends BaseQuickAdapter<TipsEntity, BaseViewHolder> {
    public DownloadNoticeAdapter(int layoutResId, List<TipsEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, TipsEntity item) {
        // getIcon must return a drawable resource id, because it is passed to setImageResource.
        holder.setImageResource(R.id.icon, item.getIcon());
        holder.setText(R.id.title, item.getTitle());
    }
}
