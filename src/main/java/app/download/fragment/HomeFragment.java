/*
 * Builds the home screen of a download app: it inflates the layout, polls the application until
 * its callback is registered and then sets an engine status icon, and fills two non-scrolling
 * grids with action tiles and placeholder tiles. Polling runs on a main-looper handler started
 * from initViews and cancelled in onDestroy. Tapping one of the first four action tiles opens an
 * add-link popup, a file browser at the external storage root, a scanner or a web activity.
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

import app.fragment.BaseDownloadFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.e4a.runtime.android.E4Aapplication;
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
import app.util.ItemDecorationUtil;
import app.util.IntentHelper;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseDownloadFragment {
	public ImageView engineIcon;
	/**
	 * Backs the four-column grid; the order in which setupRecyclerViews adds entries fixes the
	 * click positions 0 to 3 handled there.
	 */
	public List<HomeEntity> mainEntries = new ArrayList<>();
	/**
	 * Six identical tiles in a two-column grid, giving three rows; this grid has no click
	 * listener.
	 */
	public List<HomeEntity> placeholderEntries = new ArrayList<>();
	/**
	 * Bound to the main looper so statusChecker can touch engineIcon from the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every second only while the callback is unregistered; once registered it sets
	 * the icon a single time and does not repost, so later changes to the list-loaded flag are not
	 * reflected on the icon.
	 */
	public Runnable statusChecker = new Runnable() {
		@Override
		public void run() {
			if (!E4Aapplication.getInstance().isCallbackRegistered()) {
				// 回调未注册，1秒后重试
				handler.postDelayed(this, 1000);
			} else {
				// 回调已注册，执行判断逻辑
				if (E4Aapplication.getInstance().isListLoaded()) {
					engineIcon.setImageResource(R.drawable.ic_ellipse_12);
				} else {
					engineIcon.setImageResource(R.drawable.ic_ellipse_11);
				}
			}
		}
	};

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		// Listeners and the first status check are set up here, before the view is returned.
		initViews(rootView);
		return rootView;
	}

	public final void initViews(View rootView) {
		engineIcon = rootView.findViewById(R.id.ivDownloadEngine);
		// 延迟检测引擎状态
		handler.postDelayed(statusChecker, 1000);

		engineIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the list-loaded flag again at click time instead of relying on the icon,
				// which may be stale.
				if (E4Aapplication.getInstance().isListLoaded()) {
					showActiveToast("下载引擎已激活");
				} else {
					showInactiveToast("下载引擎未激活");
				}
			}
		});

		rootView.findViewById(R.id.ivSetting).setOnClickListener(v -> showSettingsPopup(v));

		rootView.findViewById(R.id.layoutHomeSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens search with an empty query.
				NewSearchActivity.launch(getContext(), "");
			}
		});
		setupRecyclerViews(rootView);
	}

	private void showSettingsPopup(View v) {
		XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
		// Builder options take effect only because they are set before asCustom, which passes them
		// on to the popup view.
		popupBuilder.isDestroyOnDismiss(true);
		// The popup can be closed only through its own controls.
		popupBuilder.dismissOnTouchOutside(false);
		BasePopupView popupView = new SettingsPopup(getContext());
		popupBuilder.asCustom(popupView);
		popupView.show();
	}

	public final void setupRecyclerViews(View rootView) {
		RecyclerView recyclerMain = rootView.findViewById(R.id.recyclerHomeMain);
		RecyclerView recyclerSecond = rootView.findViewById(R.id.recyclerHome2);

		// Both grid managers override canScrollVertically() to return false, and the same override is repeated for
		// the second grid.
		GridLayoutManager layoutMain = new GridLayoutManager(getContext(), 4) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		GridLayoutManager layoutSecond = new GridLayoutManager(getContext(), 2) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		recyclerMain.setLayoutManager(layoutMain);
		recyclerSecond.setLayoutManager(layoutSecond);

		BaseQuickAdapter<HomeEntity, BaseViewHolder> adapterMain = new HomeAdapter(R.layout.item_recycler_home, mainEntries);
		HomeAdapter adapterSecond = new HomeAdapter(R.layout.item_recycler_home, placeholderEntries);

		// One decoration instance is shared by both grids.
		RecyclerView.ItemDecoration decoration = ItemDecorationUtil.createDivider(0, 1, 0, 1);

		recyclerMain.addItemDecoration(decoration);
		recyclerSecond.addItemDecoration(decoration);

		recyclerMain.setAdapter(adapterMain);
		recyclerSecond.setAdapter(adapterSecond);

		adapterMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view,
									int position) {

				// Positions follow the order of mainEntries, e.g. 0 is "添加链接" and 3 is "浏览器";
				// reordering the entries requires changing these branches.
				if (position == 0) {
					XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
					popupBuilder.isDestroyOnDismiss(true);
					// Opens the soft keyboard as soon as the popup shows, for typing a link.
					popupBuilder.autoOpenSoftInput(true);
					// The add-link popup is built with getActivity() while the builder uses getContext(); keep both
					// when changing the popup context.
					BasePopupView popupView = new AddLinkPopup(getActivity());
					popupBuilder.asCustom(popupView);

					popupView.show();
				}
				if (position == 1) {
					XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
					popupBuilder.isDestroyOnDismiss(true);
					popupBuilder.dismissOnTouchOutside(false);
					// Browsing starts at the storage root held in AppSettings.
					BasePopupView popupView = new FileBrowserPopup(getContext(), AppSettings.externalStorageRoot);
					popupBuilder.asCustom(popupView);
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

		// Entries are added after setAdapter without a notify call; they still show because the
		// grid reads the lists when it first lays out, which happens after createView returns.
		mainEntries.add(new HomeEntity(R.drawable.ic_shape_2, "添加链接"));
		mainEntries.add(new HomeEntity(R.drawable.ic_magnet_1, "打开BT"));
		mainEntries.add(new HomeEntity(R.drawable.ic_qrcode_1, "扫描下载"));
		mainEntries.add(new HomeEntity(R.drawable.ic_rectangle_3, "浏览器"));
		placeholderEntries.add(new HomeEntity(R.mipmap.bg_home_placeholder, "待添加"));
		placeholderEntries.add(new HomeEntity(R.mipmap.bg_home_placeholder, "待添加"));
		placeholderEntries.add(new HomeEntity(R.mipmap.bg_home_placeholder, "待添加"));
		placeholderEntries.add(new HomeEntity(R.mipmap.bg_home_placeholder, "待添加"));
		placeholderEntries.add(new HomeEntity(R.mipmap.bg_home_placeholder, "待添加"));
		placeholderEntries.add(new HomeEntity(R.mipmap.bg_home_placeholder, "待添加"));
	}

	/**
	 * Both toast helpers forward to the same showToast and differ only in name.
	 */
	private static void showActiveToast(String msg) {
		BaseDownloadFragment.showToast(msg);
	}

	private static void showInactiveToast(String msg) {
		BaseDownloadFragment.showToast(msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending status check so it cannot run against engineIcon after the fragment is
		// destroyed.
		handler.removeCallbacks(statusChecker);
	}
}
