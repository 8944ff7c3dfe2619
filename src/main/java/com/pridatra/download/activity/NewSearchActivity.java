/*
 * A search screen where the user types a keyword, picks a search site from a popup list kept in
 * the LitePal database, and opens that site's URL with the keyword in AgentWebActivity. initViews
 * wires the buttons and the enter key, fills the history tags, then builds the site list without
 * showing it. buildUrlPopup replaces urlAdapter and searchUrls on every call; performSearch and
 * findDefaultUrlIndex read whatever the latest call left there. The chosen site's name is kept in
 * AppSettings, so a rebuild selects it again. performSearch writes each keyword to both the
 * database and the flow layout, moving a repeated keyword to the end.
 */
package com.pridatra.download.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pridatra.download.R;
import com.pridatra.download.adapter.SearchUrlAdapter;
import com.pridatra.download.base.BaseActivity;
import com.pridatra.download.entity.SearchHistory;
import com.pridatra.download.entity.SearchUrlEntity;
import com.pridatra.download.widget.FlowLayout;

import app.download.settings.AppSettings;
import app.util.DrawableUtils;
import app.util.StatusBarUtil;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.List;

import org.litepal.LitePal;

public class NewSearchActivity extends BaseActivity {

    public String TAG = "NewSearchActivity";

    public EditText searchInput;
    public SearchUrlAdapter urlAdapter;
    public ImageView arrowView;
    public TextView selectedNameView;
    /**
     * Null until the popup is first shown; each shown build replaces it with a new window.
     */
    public PopupWindow popupWindow;

    public FlowLayout historyLayout;

    /**
     * Snapshot from the latest buildUrlPopup, in the same order as the adapter rows, so an index
     * found here is also a row index in urlAdapter.
     */
    public List<SearchUrlEntity> searchUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);

        initViews();
    }

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the site list from the database when the screen comes back with the popup open,
        // for example after returning from AddSearchUrlActivity, so the shown rows are current.
        if (popupWindow != null && popupWindow.isShowing()) {
            buildUrlPopup(findViewById(R.id.type_panel), true);
        }
    }

    @Override
    public void setStatusBarColor() {
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
    }

    public final void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty input falls back to the hint text, so with no typing the hint itself is
                // searched.
                performSearch(!searchInput.getText().toString().equals("") ? searchInput.getText().toString(): searchInput.getHint().toString());
            }
        });

        searchInput = findViewById(R.id.edit);
        // The key listener below, not an editor action listener, is what starts the search.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        searchInput.invalidate();

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is matched, so one press of enter searches once rather than
                // again on key up; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(NewSearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    performSearch(!searchInput.getText().toString().equals("") ? searchInput.getText().toString(): searchInput.getHint().toString());

                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.type_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilding first dismisses any open popup, whose dismiss listener sets the arrow
                // down; the next line then sets it up, so the arrow ends pointing up.
                buildUrlPopup(view, true);
                arrowView.setImageResource(R.drawable.ic_arrow_up);
            }
        });
        this.arrowView = findViewById(R.id.arrow);

        // historyLayout is assigned here, and performSearch adds tags to it, so this must run
        // before any search.
        loadHistory();

        // Built with show false here, which fills the adapter and the selected name without showing
        // the popup.
        buildUrlPopup(findViewById(R.id.type_panel), false);
    }

    /**
     * Inflates a fresh popup view and adapter on every call and reloads the sites from the
     * database. When show is true, any popup already showing is closed first, then a new one is
     * shown under anchor.
     */
    public final void buildUrlPopup(View anchor, boolean show) {
        // Looked up on every call because the item click listener and the label update below both
        // write to it.
        selectedNameView = findViewById(R.id.type);

        // Inflated without a parent because it becomes the popup's content view, not part of the
        // activity layout.
        View content = LayoutInflater.from(this).inflate(R.layout.popup_search_type_new, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty name and URL open AddSearchUrlActivity for a new site; the edit button
                // passes the row's values instead.
                AddSearchUrlActivity.launch(NewSearchActivity.this, "", "");
            }
        };
        content.findViewById(R.id.btn_add).setOnClickListener(listener);

        RecyclerView recyclerView = content.findViewById(R.id.lang_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter per call means listeners from an older popup refer to the field, which now
        // holds the newest adapter.
        urlAdapter = new SearchUrlAdapter(R.layout.item_search_type_new);
        urlAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectedNameView.setText(urlAdapter.getData().get(position).getName());
                // Storing the name lets findDefaultUrlIndex select this site again after any
                // rebuild.
                AppSettings.setSearchUrlName(urlAdapter.getData().get(position).getName());

                urlAdapter.setSelectedPosition(position);
                // The whole list is redrawn so the previously selected row also loses its mark.
                urlAdapter.notifyDataSetChanged();
            }
        });

        // Without registering these ids the child click listener below is never called for them.
        urlAdapter.addChildClickViewIds(R.id.btn_delete, R.id.edit);
        urlAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

                        // Not cancelable, so back or an outside tap does not close it; only the
                        // two buttons do.
                        builder.setCancelable(false);
                        builder.setTitle("温馨提示")
                                .setMessage("确定删除该网站？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletion is by name, so every stored row with this name is
                                // removed, not only the tapped one.
                                LitePal.deleteAll(SearchUrlEntity.class, "name = ?", urlAdapter.getData().get(position).getName());
                                urlAdapter.remove(urlAdapter.getData().get(position));
                                // The list is built again, so the selection is found again by name
                                // and the default site is stored again once every site is gone.
                                buildUrlPopup(findViewById(R.id.type_panel), true);
                            }
                        });
                        // A null listener means cancel just closes the dialog.
                        builder.setNegativeButton("取消", null);
                        builder.show();
                        break;
                    case R.id.edit:
                            // This edits the site of the row whose edit button was tapped.
                            AddSearchUrlActivity.launch(NewSearchActivity.this,
                                    urlAdapter.getData().get(position).getName(),
                                    urlAdapter.getData().get(position).getUrl());
                        break;
                }
            }
        });
        recyclerView.setAdapter(urlAdapter);

        // make sure the default search site is always stored
        if (LitePal.where("name = ?", "百度").find(SearchUrlEntity.class).size() == 0) {
            // The check runs on every build, so deleting this site only lasts until the next
            // build, which saves it again.
            new SearchUrlEntity("百度", "https://www.baidu.com/s?wd=%s", true).save();
        }

        searchUrls = LitePal.findAll(SearchUrlEntity.class);
        // Rows are added only for a non-empty result.
        if (searchUrls != null && searchUrls.size() > 0) {
            urlAdapter.addData(searchUrls);
        }

        // Index 0 is used when no site matches the stored name.
        urlAdapter.setSelectedPosition(findDefaultUrlIndex());
        // The label shows the stored name as is, not the name of the selected row.
        selectedNameView.setText(AppSettings.getSearchUrlName());

        if (show) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }


            // A new window each time; the old one was dismissed just above, so only one popup is
            // shown at once.
            popupWindow = new PopupWindow();

            popupWindow.setContentView(content);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF000000")));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, including the one done by a rebuild above.
                    arrowView.setImageResource(R.drawable.ic_arrow_down);
                }
            });

            // The vertical offset is 10 dp in pixels.
            popupWindow.showAsDropDown(anchor, 0, ConvertUtils.dp2px(10.0F));
        }
    }

    /**
     * Returns the index of the first site whose name equals the stored name, or 0 for an empty
     * list or no match; with sites [A, B, C] and stored name B it returns 1.
     */
    public final int findDefaultUrlIndex() {
        if (searchUrls == null || searchUrls.size() == 0) {
            return 0;
        }

        for (int i = 0; i < searchUrls.size(); i++) {
            if (searchUrls.get(i).getName().equals(AppSettings.getSearchUrlName())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Adds one tag per stored history entry, in the order findAll returns them; only initViews
     * calls it.
     */
    public final void loadHistory() {
        List<SearchHistory> items = LitePal.findAll(SearchHistory.class);
        historyLayout = findViewById(R.id.history_layout);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                TextView textView = createHistoryTag(items.get(i).getName());

                // Inserting at getChildCount appends the tag after the existing ones.
                historyLayout.addView(textView, historyLayout.getChildCount(), new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Tapping a tag fills the input, puts the cursor at the end and searches again, which moves
     * that keyword to the end of the history.
     */
    public final TextView createHistoryTag(String name) {
        TextView textView = createTagView(name, Color.parseColor("#FF000000"), Color.parseColor("#F7F7F7"), Color.parseColor("#FFCCCCCC"), 10);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText(textView.getText().toString());
                searchInput.setSelection(searchInput.getText().toString().length());

                performSearch(!searchInput.getText().toString().equals("") ? searchInput.getText().toString(): searchInput.getHint().toString());
            }
        });

        return textView;
    }

    /**
     * Builds a single-line, centered, ellipsized tag with the given text color and a rounded
     * background from DrawableUtils.
     */
    public final TextView createTagView(String name, int color, int bgColor, int bdColor, int radius) {
        TextView tagView = new TextView(this);
        tagView.setTextColor(color);
        tagView.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(radius, bgColor, bdColor, ViewGroup.LayoutParams.WRAP_CONTENT));

        tagView.setGravity(Gravity.CENTER);
        tagView.setSingleLine(true);
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        // The same 5 dp padding on all four sides.
        int pad = FlowLayout.dpToPx(this, 5.0F);
        tagView.setPadding(pad, pad, pad, pad);

        tagView.setText(name);

        return tagView;
    }

    public final void performSearch(String keyword) {
        // an existing entry is removed so the keyword moves to the end of the history
        if (LitePal.isExist(SearchHistory.class, "name = ?", keyword)) {
            LitePal.deleteAll(SearchHistory.class, "name = ?", keyword);
            // Removing the old tag as well keeps at most one tag per keyword on screen.
            removeHistoryView(keyword);
        }
        // Saved with the current time in milliseconds.
        new SearchHistory(keyword, System.currentTimeMillis()).save();

        TextView textView = createHistoryTag(keyword);
        // The new tag goes last, matching the order of a later loadHistory.
        historyLayout.addView(textView, historyLayout.getChildCount(), new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The selected site's url is a template: the encoded keyword takes the place of each %s.
        AgentWebActivity.startWithUrl(NewSearchActivity.this, urlAdapter.getData().get(urlAdapter.getSelectedPosition()).getUrl().replace("%s", Uri.encode(keyword)));
    }

    /**
     * Removes the first tag whose text equals keyword; the break stops the loop right after
     * removal, before indexes shift.
     */
    public final void removeHistoryView(String keyword) {
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            TextView textView = (TextView) historyLayout.getChildAt(i);
            if (textView.getText().toString().equals(keyword)) {
                historyLayout.removeViewAt(i);

                break;
            }
        }
    }
}
