/*
 * Shows one search source's magnet results as a pull-to-refresh list and turns a tapped result
 * into torrent details. The list adapter is built over the `entities` list handed in by the
 * caller. loadData asks MagnetSearcher for the current `page` of `query` on `sourceId`, appends
 * each answer to `entities` and refreshes the adapter. The refresh and load-more gestures reset or
 * advance `page` before calling loadData. A tap opens the details at once when the torrent file is
 * already on disk; otherwise it downloads the file first behind a loading dialog.
 */
package app.download.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pridatra.download.R;
import com.pridatra.download.adapter.SearchListAdapter;
import com.pridatra.download.entity.MagnetEntity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.fragment.BaseDownloadFragment;
import app.download.dialog.LoadingDialog;
import app.download.listener.TorrentListener;
import app.magnet.search.MagnetSearcher;
import app.download.settings.AppSettings;
import app.torrent.DownloadTaskManager;
import app.torrent.TorrentHelper;
import app.util.MagnetUtil;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagnetResultFragment extends BaseDownloadFragment {
    /**
     * The adapter is built over this list at creation, and each search answer is appended to it.
     * The three-argument constructor replaces it with the caller's list, so results handed over
     * are shown before any loadData call.
     */
    public List<MagnetEntity> entities = new ArrayList<>();
    public int sourceId;
    public String query;
    public RecyclerView recyclerView;
    public SearchListAdapter adapter;
    public RefreshLayout refreshLayout;
    /**
     * One-based result page sent to the searcher. Pull-to-refresh sets it back to 1 and load-more
     * adds one.
     */
    public int page = 1;
    /**
     * The no-argument constructor leaves `query` null, so loadData returns at once and the list
     * shows only the initial empty `entities`.
     */
    public MagnetResultFragment() {
    }

    public MagnetResultFragment(int sourceId, String query, List<MagnetEntity> entities) {
        this.sourceId = sourceId;
        this.query = query;
        this.entities = entities;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magnet_list, container, false);
        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears what the adapter shows before page 1 is fetched again, so a refresh does
                // not stack the new answer on top of the old rows.
                adapter.setList(null);
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced and fetched only while the layout reports a load-more in
                // progress; otherwise `page` stays and nothing is requested.
                if (MagnetResultFragment.this.refreshLayout.isLoading()) {
                    page++;
                    loadData();
                }
            }
        });

        recyclerView = view.findViewById(R.id.rvList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created here over `entities`, so loadData must not run before initViews
        // has set it up.
        adapter = new SearchListAdapter(R.layout.item_magnet_list, entities);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The torrent file is named from the extracted hash plus .torrent, so a hash H
                // gives H.torrent. The directory string is joined with no separator added, so
                // AppSettings.torrentDir must end with one for this lookup to match where the
                // download writes.
                String torrentFileDir = AppSettings.torrentDir;
                String torrentFileName =
                        MagnetUtil.extractHash(entities.get(position).getHash()) + ".torrent";

                // A file already on disk skips the network step and opens the details straight
                // from that file.
                if (new File(torrentFileDir + torrentFileName).exists()) {
                    TorrentHelper.showTorrentInfo(
                            getContext(),
                            entities.get(position).getHash(),
                            torrentFileDir + torrentFileName
                    );
                } else {
                    // The dialog stays up until one of the two listener callbacks dismisses it, so
                    // every outcome of the download has to end in onSuccess or onFailure.
                    LoadingDialog.show(getActivity(), "正在解析磁力...");
                    DownloadTaskManager.startDownload(
                            entities.get(position).getHash(),
                            AppSettings.torrentDir,
                            MagnetUtil.extractHash(entities.get(position).getHash()) + ".torrent",
                            new DownloadTaskManager.DownloadListener() {
                                @Override
                                public void onSuccess(long taskId, String filePath) {
                                    LoadingDialog.dismiss();
                                    ToastUtil.show("解析成功");
                                    // Uses the path reported by the download rather than the one
                                    // built above. It reads `entities` again at the captured
                                    // position when the answer arrives.
                                    TorrentHelper.showTorrentInfo(
                                            getContext(),
                                            entities.get(position).getHash(),
                                            filePath
                                    );
                                }

                                @Override
                                public void onFailure(long taskId, int errorCode) {
                                    LoadingDialog.dismiss();
                                    ToastUtil.show("解析失败");
                                }
                            });
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    public void loadData() {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Shows the loading placeholder while the list is empty. onProgress or onTorrentParsed
        // later swap it for the error or no-data view.
        adapter.setEmptyView(R.layout.view_search_loading);
        MagnetSearcher.searchEngine(sourceId, query, page, new TorrentListener() {
            @Override
            public void onProgress(int id, int code) {
                // A code of zero (request failed) shows the network error view; any other code
                // shows the no-data view until results come in.
                if (code == 0) {
                    adapter.setEmptyView(createErrorView());
                } else {
                    adapter.setEmptyView(createEmptyView());
                }
                if (refreshLayout.isRefreshing()) {
                    // Ends the running gesture after 100 ms as failed, without marking that no
                    // more data exists, so the user can pull again.
                    refreshLayout.finishRefresh(100, false, false);
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore(100, false, false);
                }
            }

            @Override
            public void onTorrentParsed(int sourceId, String sourceName, List<MagnetEntity> torrents) {
                // Results are appended rather than replacing the list, so pages pile up in order.
                // Each hash is also handed to TorrentHelper.downloadTorrent as soon as it arrives.
                for (MagnetEntity magnetEntity : torrents) {
                    entities.add(magnetEntity);
                    TorrentHelper.downloadTorrent(magnetEntity.getHash());
                }
                adapter.notifyDataSetChanged();
                if (refreshLayout.isRefreshing()) {
                    // Success endings use the same 100 ms delay as the failure path in onProgress.
                    refreshLayout.finishRefresh(100);
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore(100);
                }
                // If the list is still empty after an answer, the no-data view is shown, and it
                // can be tapped to retry.
                if (entities.size() == 0) {
                    adapter.setEmptyView(createEmptyView());
                }
            }
        });
    }

    public final View createEmptyView() {
        // Inflated against recyclerView without attaching, so it can serve as the adapter's empty
        // view. Tapping it reruns loadData with the current `page`.
        View view = getLayoutInflater().inflate(R.layout.view_search_no_data, recyclerView, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        return view;
    }

    public final View createErrorView() {
        // Same retry behaviour as createEmptyView, but with the network error layout that
        // onProgress picks for code zero.
        View view = getLayoutInflater().inflate(R.layout.view_search_net_error, recyclerView, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        return view;
    }
}
