/*
 * Shows a centered popup listing sniffed links. Tapping a row opens an AddLinkPopup prefilled with
 * that row's link, and long-pressing a row copies the link to the clipboard with a toast. The list
 * passed to the constructor is added to the adapter at the end of onCreate, after the adapter is
 * attached, and the "iknow" button closes the popup.
 */
package com.pridatra.download.popup;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.pridatra.download.R;
import com.pridatra.download.adapter.SniffingAdapter;
import com.pridatra.download.entity.SniffingLinkEntity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;
import app.util.ClipboardUtil;
import app.util.ToastUtil;

import java.util.List;

public class SniffingPopup extends CenterPopupView {

    /**
     * Supplied at construction and read only once, in onCreate, when it is appended to the
     * adapter.
     */
    public List<SniffingLinkEntity> links;
    /**
     * Kept so that AddLinkPopup can be built from the Activity rather than from the popup's own
     * context.
     */
    public Activity activity;

    public SniffingPopup(Activity activity, List<SniffingLinkEntity> links) {
        super(activity);
        this.activity = activity;
        this.links = links;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_sniff_result;
    }

    @Override
    public void onCreate() {
        findViewById(R.id.btn_iknow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Declared final so that both anonymous listeners can read rows from it. They index
        // mAdapter.getData() by position rather than the links field, so the position always
        // refers to the adapter's own list.
        final SniffingAdapter mAdapter = new SniffingAdapter(R.layout.item_recycler_sniff);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The builder asks for the popup to be destroyed on dismiss and for the soft
                // keyboard to open. asCustom applies these settings to mPopupView, and then the
                // popup itself is shown.
                XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
                popupBuilder.isDestroyOnDismiss(true);
                popupBuilder.autoOpenSoftInput(true);

                BasePopupView mPopupView = new AddLinkPopup(activity, mAdapter.getData().get(position).getLink());
                popupBuilder.asCustom(mPopupView);
                mPopupView.show();
            }
        });

        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ClipboardUtil.copy(getContext(), mAdapter.getData().get(position).getLink());
                ToastUtil.show("复制成功");
                // Returning true consumes the long press, so no item click follows when the finger
                // lifts.
                return true;
            }
        });

        recyclerView.setAdapter(mAdapter);
        // Called after setAdapter, so the rows appear as soon as the data is added.
        mAdapter.addData(links);
    }

    @Override
    public int getMaxHeight() {
        // Height is capped at 70% of the value from XPopupUtils.getWindowHeight, and width below at 90% of the value
        // from XPopupUtils.getWindowWidth.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.7f);
    }

    @Override
    public int getMaxWidth() {
        // The width cap is 90% of the window width.
        return (int) (XPopupUtils.getWindowWidth(getContext()) * .9f);
    }
}
