/*
 * Builds the download home screen. It has a status icon that shows whether the download engine is
 * ready, a settings button and a search bar. Below them are a four-column grid of action shortcuts
 * and a two-column grid of placeholder cards. createView inflates the layout and passes it to
 * initViews, which wires the header and then calls initMenus for the two grids. Readiness comes
 * from the E4Aapplication singleton, read by a main-thread Runnable that polls once a second until
 * a callback is registered. onDestroy removes any pending poll.
 */
package app.download.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.pridatra.download.R;
import com.pridatra.download.activity.AgentWebActivity;
import com.pridatra.download.activity.NewSearchActivity;
import com.pridatra.download.adapter.HomeAdapter;
import com.pridatra.download.entity.HomeEntity;
import com.pridatra.download.popup.AddLinkPopup;
import com.pridatra.download.popup.FileBrowserPopup;
import com.pridatra.download.popup.SettingsPopup;

import app.download.settings.AppSettings;
import app.fragment.BaseDownloadFragment;
import app.util.IntentHelper;
import app.util.ItemDecorationUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment2 extends BaseDownloadFragment {
    /**
     * Assigned in initViews; statusChecker writes to it, so the checker must not be posted before
     * initViews has run.
     */
    public ImageView imgStatus;
    /**
     * Backs the top grid; the order of its entries decides which action each click position in
     * initMenus triggers.
     */
    public List<HomeEntity> items = new ArrayList<>();
    /**
     * Backs the card grid, which has no click listener attached.
     */
    public List<HomeEntity> itemsCard = new ArrayList<>();
    /**
     * Bound to the main looper so the posted statusChecker can update the ImageView on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms until the application reports a registered callback, then sets
     * the icon once and stops rescheduling.
     */
    public Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            if (!E4Aapplication.getInstance().isCallbackRegistered()) {
                // 继续等待
                handler.postDelayed(this, 1000);
            } else {
                // Uses the same isListLoaded check as the status click handler, so the icon and
                // the toast agree at the moment of checking.
                if(E4Aapplication.getInstance().isListLoaded()){
                    imgStatus.setImageResource(R.drawable.lbdownload_icon_available);                }else{
                    imgStatus.setImageResource(R.drawable.lbdownload_icon_unavailable);
                }
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.download_activity_firstpage, container, false);
        initViews(root);
        return root;
    }

    private void showSettingsPopup(View anchorView) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.isDestroyOnDismiss(true);
        builder.dismissOnTouchOutside(false);
        BasePopupView p = new SettingsPopup(getContext());
        // asCustom attaches the builder's options (destroy on dismiss, no dismiss on outside
        // touch) to the popup, so it has to come before show().
        builder.asCustom(p);
        p.show();
    }

    /**
     * 初始化视图
     */
    public final void initViews(View root) {
        imgStatus = root.findViewById(R.id.btn_status);
        // The first check runs one second after the views are set up; statusChecker keeps
        // rescheduling itself from there.
        handler.postDelayed(statusChecker, 1000);
        imgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (E4Aapplication.getInstance().isListLoaded()) {
                    toastEngineActive("下载引擎已激活");
                } else {
                    toastEngineInactive("下载引擎未激活");
                }
            }
        });
        ImageView imgMenu = root.findViewById(R.id.btn_menu);
        imgMenu.setOnClickListener(v -> {
            showSettingsPopup(v);
        });
        //搜索框
        root.findViewById(R.id.header_search_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSearchActivity.launch(getContext(),"");

            }
        });
        // Called last, after the header wiring, and uses the same inflated root to find both
        // grids.
        initMenus(root);
    }

    public final void initMenus(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.rv_menu);
        RecyclerView recyclerViewCard = root.findViewById(R.id.rv_menu_card);
        // Both grids override canScrollVertically to return false, so a vertical drag never
        // scrolls the grids themselves.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4){
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        };
        // Two columns, so the six placeholder cards added below fill three rows.
        GridLayoutManager gridLayoutManagerCard = new GridLayoutManager(getContext(), 2){
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerViewCard.setLayoutManager(gridLayoutManagerCard);
        HomeAdapter adapter = new HomeAdapter(R.layout.download_item_home, items);
        HomeAdapter adapterCard = new HomeAdapter(R.layout.download_item_home, itemsCard);
        //添加item分割线
        RecyclerView.ItemDecoration divider = ItemDecorationUtil.createDivider(0,1,0,1);
        recyclerView.addItemDecoration(divider);
        recyclerViewCard.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);
        recyclerViewCard.setAdapter(adapterCard);

        //设置列表点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Positions 0 to 3 match the order of the four entries added to items below.
                // Reordering that list without changing these checks opens the wrong action, and
                // any other position does nothing.
                if (position == 0) {
                    XPopup.Builder builder = new XPopup.Builder(getContext());
                    builder.isDestroyOnDismiss(true);
                    builder.hasShadowBg(true);
                    BasePopupView popupView = new AddLinkPopup(getActivity());
                    builder.asCustom(popupView);
                    popupView.show();
                }
                if (position == 1) {
                    XPopup.Builder builder = new XPopup.Builder(getContext());
                    builder.isDestroyOnDismiss(true);
                    builder.dismissOnTouchOutside(false);
                    // The file browser starts at AppSettings.externalStorageRoot and cannot be
                    // dismissed by touching outside it.
                    BasePopupView popupView = new FileBrowserPopup(getContext(), AppSettings.externalStorageRoot);
                    builder.asCustom(popupView);
                    popupView.show();
                }
                if (position == 2) {
                    IntentHelper.startScan(getActivity());
                }
                if (position == 3) {
                    AgentWebActivity.start(getContext());
                }
            }
        });
        // The four shortcuts are added in click order: add link, open BT, scan and browser.
        items.add(new HomeEntity(R.drawable.lbdownload_plus, "添加链接"));
        items.add(new HomeEntity(R.drawable.lbdownload_icon_open_magnet, "打开BT"));
        items.add(new HomeEntity(R.drawable.lbdownload_icon_scan, "扫描下载"));
        items.add(new HomeEntity(R.drawable.lbdownload_icon_explore, "浏览器"));
        // Six identical placeholder cards with the same background drawable and label.
        itemsCard.add(new HomeEntity(R.drawable.background_size, "待添加"));
        itemsCard.add(new HomeEntity(R.drawable.background_size, "待添加"));
        itemsCard.add(new HomeEntity(R.drawable.background_size, "待添加"));
        itemsCard.add(new HomeEntity(R.drawable.background_size, "待添加"));
        itemsCard.add(new HomeEntity(R.drawable.background_size, "待添加"));
        itemsCard.add(new HomeEntity(R.drawable.background_size, "待添加"));


    }

    /**
     * Both helpers forward to the same showToast; only the message passed by the caller differs
     * between the active and inactive cases.
     */
    public static void toastEngineActive(String msg){
        BaseDownloadFragment.showToast(msg);
    }public static void toastEngineInactive(String msg){
        BaseDownloadFragment.showToast(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a poll still queued on the main looper, so statusChecker does not run after the
        // fragment is destroyed.
        handler.removeCallbacks(statusChecker);
    }
}
