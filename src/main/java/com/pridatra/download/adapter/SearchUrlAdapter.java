/*
 * Shows search sites by name and colours the row at selectedPosition differently from the rest.
 * The selection is only a stored index; convert compares each item's position with it.
 */
package com.pridatra.download.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pridatra.download.R;
import com.pridatra.download.entity.SearchUrlEntity;

/**
 * Rows of the search-site picker; the selected site is shown in the accent colour.
 */
public class SearchUrlAdapter extends BaseQuickAdapter<SearchUrlEntity, BaseViewHolder> {
    /**
     * Starts at 0, so the first site is highlighted until another position is set.
     */
    private int selectedPosition;

    public SearchUrlAdapter(int layoutResId) {
        super(layoutResId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows change colour after the caller notifies the adapter.
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchUrlEntity item) {
        holder.setText(R.id.site_name, item.getName());
        // The row's position is looked up from the item itself rather than passed in.
        holder.setTextColor(R.id.site_name, getItemPosition(item) == selectedPosition ? Color.parseColor("#FF1E88E5") : Color.BLACK);
    }
}
