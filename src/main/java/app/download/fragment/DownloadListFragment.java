/*
 * Builds one download-list page around an adapter the caller supplies, showing either the
 * RecyclerView or an empty image.
 */
package app.download.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridatra.download.R;
import com.pridatra.download.adapter.DownloadAdapter;
import com.pridatra.download.widget.MyRecylerView;

import app.fragment.BaseDownloadFragment;

/**
 * One page of the download lists ("下载中" or "下载完成"): the task list, or an empty picture when
 * the list has no rows.
 */
public class DownloadListFragment extends BaseDownloadFragment {
    public DownloadAdapter adapter;
    public MyRecylerView recyclerView;
    public ImageView emptyImage;

    public static DownloadListFragment newInstance(String title, DownloadAdapter adapter) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        // The adapter lives only in this field, not in the arguments bundle; only the title goes
        // there.
        fragment.adapter = adapter;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.download_list_fragment, container, false);
        recyclerView = root.findViewById(R.id.task_list);
        emptyImage = root.findViewById(R.id.empty_image);
        recyclerView.setAdapter(adapter);
        // Visibility is decided once, when the view is built: a null adapter or zero items shows
        // the image and hides the list. Later changes must go through getEmptyImage and
        // getMyRecyclerView.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyImage.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        return root;
    }

    public View getEmptyImage() {
        return emptyImage;
    }

    public MyRecylerView getMyRecyclerView() {
        return recyclerView;
    }
}
