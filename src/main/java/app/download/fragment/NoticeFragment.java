/*
 * Shows a usage-help screen as a vertical list of question entries, and tapping an entry opens a
 * popup with that entry's text. createView inflates the layout and calls initViews. initViews
 * fills tips via loadTips, then builds the list with a linear layout, a divider and a
 * DownloadNoticeAdapter over that same list. The click handler indexes tips by the tapped
 * position, so it relies on the adapter's rows following the order of tips.
 */
package app.download.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.pridatra.download.R;
import com.pridatra.download.adapter.DownloadNoticeAdapter;
import com.pridatra.download.entity.TipsEntity;
import com.pridatra.download.popup.TipsPopup;

import app.fragment.BaseDownloadFragment;
import app.util.ItemDecorationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用说明 页面
 */
public class NoticeFragment extends BaseDownloadFragment {

    /**
     * Assigned in initViews from the inflated root.
     */
    public RecyclerView recyclerView;
    public DownloadNoticeAdapter adapter;
    /**
     * loadTips appends to this list without clearing it first.
     */
    public List<TipsEntity> tips = new ArrayList<>();


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.download_activity_notice, container, false);
        initViews(root);
        return root;
    }


    /**
     * Appends six fixed entries, each built from a question title, the same question-mark icon and
     * a longer explanation text.
     */
    public final void loadTips(){
        tips.add(new TipsEntity("为什么下载到最后速度会下降很多？",R.drawable.lbdownload_baseline_question_mark_24,"因为P2P下载原理，P2P首先是分块下载，会把一个文件分成若干块，然后去不同的地方搜索，会优先下载能够搜索到的块，所以前面速度会很快，到了后面会有那么一些块，很难搜索到，程序会苦苦寻找，到最后就很慢了，甚至会出现有一块资源一直找不到，谁都没有，那就导致占99%下载不下来，甚至很慢。"));
        tips.add(new TipsEntity("怎么有些下载一半就下载不了了？",R.drawable.lbdownload_baseline_question_mark_24,"原因是因为P2P下载原理，P2P首先是分块下载，会把一个文件分成若干块，然后去不同的地方搜索，会优先下载能够搜索到的块搜索到的块，所以前面速度会很快，到了后面会有那么一些块，很难搜索到，程序会苦苦寻找，到最后就很慢了，甚至会出现有一块资源一直找不到，谁都没有，就下载不了了。解决的方法是，你必须要把程序挂在前台，不能去操作其他的。"));
        tips.add(new TipsEntity("为什么下载没有速度或者下载失败？",R.drawable.lbdownload_baseline_question_mark_24,"这个本身就是取决于 你解析的资源问题，有些资源本身是违规的或者冷门的，那他是无法进行解析下载的，就算解析了也会是0速度或者是慢速度。因此无法做到都能下载，只能说尽量支持，解决方法就是更换同类资源试试进行下载。"));
        tips.add(new TipsEntity("为什么我的wifi或者是5G流量还是下载很慢？",R.drawable.lbdownload_baseline_question_mark_24,"这个本身就是取决于 你解析的资源问题，有些资源本身是违规的或者冷门的，那他是无法进行解析下载的，就算解析了也会是0速度或者是慢速度。因此无法做到都能下载，只能说尽量支持，解决方法就是更换同类资源试试进行下载。"));
        tips.add(new TipsEntity("为什么下载的压缩包需要密码？密码是什么？",R.drawable.lbdownload_baseline_question_mark_24,"你下载的磁力文件不是我的，不是我的，不是我的，我只是一个下载器。你下载的可能是别人上传时就加了密码的。不关我事！"));
        tips.add(new TipsEntity("挂后台了为什么速度就下降了？",R.drawable.lbdownload_baseline_question_mark_24,"一般来说，本应用支持后台下载的，如仍然出现该问题，请点击手机的设置-应用-应用启动管理-本应用-点击-允许后台活动（允许）。"));
    }

    public final void initViews(View root) {
        // Tips are loaded before the adapter is created over the same list.
        loadTips();
        recyclerView = root.findViewById(R.id.rv_notice);
        //初始化线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        //设置管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        //添加item分割线
        recyclerView.addItemDecoration(ItemDecorationUtil.createDivider(0,1,0,0));
        adapter = new DownloadNoticeAdapter(R.layout.download_item_tips,tips);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                // Each tap builds a new popup that is destroyed on dismiss and shows a shadow
                // background.
                XPopup.Builder builder = new XPopup.Builder(getContext());
                builder.isDestroyOnDismiss(true);
                builder.hasShadowBg(true);
                // The tapped position indexes tips directly, and the popup receives that entry's
                // getTips() value.
                BasePopupView popupView = new TipsPopup(getContext(), tips.get(position).getTips());
                builder.asCustom(popupView);
                popupView.show();
            }
        });
        // The click listener is set before the adapter is attached to the RecyclerView.
        recyclerView.setAdapter(adapter);
    }

}
