/*
 * Runs a keyword search across all magnet sources and shows each source that answers as its own
 * tab. Before any search, a hint panel with tappable hot-keyword tags is visible. search hides
 * that panel, shows the result panel with a single placeholder tab, removes the previous result
 * fragments and calls MagnetSearcher.searchAll. Each answering source adds its name to `keywords`
 * and a MagnetResultFragment holding its results to `fragments`. The pager adapter and the tab
 * navigator are then both refreshed, so tab i and page i stay paired. Only the listener stored in
 * `searchListener` acts on answers, so results from an earlier search are ignored.
 */
package app.download.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridatra.download.R;
import com.pridatra.download.adapter.TabPagerAdapter;
import com.pridatra.download.entity.MagnetEntity;
import com.pridatra.download.widget.FlowLayout;

import app.fragment.BaseDownloadFragment;
import app.download.listener.TorrentListener;
import app.magnet.search.MagnetSearcher;
import app.download.settings.ThemeColors;
import app.torrent.TorrentHelper;
import app.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.apache.commons.lang3.ArrayUtils;

public class SearchFragment extends BaseDownloadFragment {
    /**
     * The assignment inside the initializer also sets `keywords`. The later `keywords` field has
     * no initializer, so it keeps this value, and both start as the same single placeholder title.
     */
    public List<String> tabTitleList = Arrays.asList(keywords = new String[] { "初始化中..." });
    public EditText searchEditText;
    /**
     * Child result fragments in tab order. search empties the list and each source answer appends
     * one, so each index matches the title at the same index in `keywords`.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public CommonNavigator navigator;
    public FragmentContainerHelper indicatorHelper;
    public FlowLayout tagLayout;
    public View hintPanel;
    public View resultPanel;
    /**
     * Set by the constructor or by search, and passed to each new result fragment so its refresh
     * and load-more repeat the same keyword.
     */
    public String query = "";
    /**
     * Placeholder tab title. onTorrentParsed recognises the waiting state by a one-element
     * `keywords` equal to this text.
     */
    public String searchingText = "搜索中...";
    public String[] keywords;
    /** The listener of the latest search; answers reaching an earlier one are dropped. */
    public TorrentListener searchListener;

    public SearchFragment() {
    }

    /**
     * Stores the keyword only; nothing in this class runs a search with it on its own.
     */
    public SearchFragment(String query) {
        this.query = query;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(root);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public final void initViews(View view) {
        hintPanel = view.findViewById(R.id.search_hint_panel);
        hintPanel.setVisibility(View.VISIBLE);
        resultPanel = view.findViewById(R.id.search_result_panel);
        resultPanel.setVisibility(View.GONE);
        searchEditText = view.findViewById(R.id.edtKeyword);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.invalidate();
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event triggers a search and is consumed. Key-up events
                // and all other keys return false, so the field handles them normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before searching, using the window token of
                        // whichever view currently has focus in the activity.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        search(searchEditText.getText().toString());
                        return true;
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // initMagicIndicator runs before initViewPager because the page listener installed there
        // calls indicatorHelper.
        initTagViews(view);
        initMagicIndicator(view);
        initViewPager(view);
    }

    public final void initTagViews(View view) {
        // A fixed list of hot keywords shown before the first search; each becomes a rounded tag
        // in the flow layout.
        List<String> hotTags = new ArrayList<>();
        hotTags.add("复仇者联盟");
        hotTags.add("狂武藏");
        hotTags.add("除暴");
        hotTags.add("狂鼠列车");
        hotTags.add("神奇女侠1984");
        hotTags.add("极冻浩劫");
        hotTags.add("雨中曲");
        hotTags.add("从海底出击");
        hotTags.add("边境杀手2：边境战士");
        hotTags.add("勇士迷踪");
        hotTags.add("永不妥协");

        tagLayout = view.findViewById(R.id.flowlayout);

        for (int i = 0; i < hotTags.size(); i++) {
            // Black text on a white fill, with a light grey border and a corner radius of 20.
            final TextView tagView = createTagView(hotTags.get(i),
                    Color.parseColor("#ff000000"),
                    Color.parseColor("#ffffffff"),
                    Color.parseColor("#ffcccccc"), 20);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the tag text into the field and moves the cursor to its end before
                    // searching, so it follows the same path as an Enter key press.
                    searchEditText.setText(tagView.getText().toString());
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                    search(searchEditText.getText().toString());
                }
            });
            // Index getChildCount() appends the tag after the existing children; -2 for both sizes
            // means wrap content.
            tagLayout.addView(tagView, tagLayout.getChildCount() , new ViewGroup.MarginLayoutParams(-2, -2));
        }
    }

    public final TextView createTagView(String text, int foreColor, int bgColor, int borderColor,
                                   int radius) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(foreColor);
        textView.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(radius, bgColor, borderColor, FlowLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // Applies 5 dp of padding on every side, converted to pixels for the current display.
        int padding = FlowLayout.dpToPx(getContext(), 5);
        textView.setPadding(padding,padding,padding,padding);
        textView.setText(text);

        return textView;
    }

    public final void initMagicIndicator(View view) {
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator_pan);
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows tabTitleList, so any change to it must go through
                // applyKeywords, which calls notifyDataSetChanged to rebuild the titles.
                return tabTitleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The line under the selected title is 20 dp wide and uses the theme's primary
                // colour.
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setColors(ThemeColors.colorPrimary);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(ThemeColors.colorGray);
                titleView.setSelectedColor(ThemeColors.colorPrimary);
                titleView.setText(tabTitleList.get(index));
                titleView.setTextSize(16);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager to that tab's index. The indicator then
                        // follows through the page listener and indicatorHelper.
                        if (viewPager.getAdapter().getCount() >= index) {
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(navigator);

        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // An otherwise empty drawable whose only role is to report a 15 dp width, leaving a gap
        // between neighbouring titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(getContext(), 15);
            }
        });

        // Drives the indicator's switch animation over 300 ms with an overshoot easing;
        // handlePageSelected feeds it page numbers.
        indicatorHelper = new FragmentContainerHelper(magicIndicator);
        indicatorHelper.setInterpolator(new OvershootInterpolator(2.0f));
        indicatorHelper.setDuration(300);
    }

    public final void initViewPager(View view) {
        viewPager = view.findViewById(R.id.vpPager);
        // Keeps the parent from saving and restoring the pager's own state. Up to two pages on
        // each side of the current one stay alive, so switching between nearby sources does not
        // rebuild them.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setOffscreenPageLimit(2);
        // The adapter is given the same `fragments` list that search clears and appends to, each
        // time followed by notifyDataSetChanged.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 1, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator in step when the user swipes instead of tapping a title.
                indicatorHelper.handlePageSelected(position);
            }
        });
    }

    /**
     * Needs initMagicIndicator to have run first, since `navigator` is used directly.
     */
    public final void applyKeywords(String[] keywords) {
        this.keywords = keywords;
        tabTitleList = Arrays.asList(keywords);
        navigator.notifyDataSetChanged();
    }

    public void search(String keyword) {
        // Empty input is ignored, and the current results stay on screen.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        query = keyword;
        // Writes the keyword back into the field, so a tag tap and a typed search both leave the
        // same text with the cursor at the end.
        searchEditText.setText(keyword);
        searchEditText.setSelection(query.length());
        hintPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
        // Shows one placeholder tab until the first source answers, then moves the indicator back
        // to the first position.
        applyKeywords(keywords = new String[] {searchingText});

        indicatorHelper.handlePageSelected(0);

        // Old result fragments are removed from the child manager in one transaction, then the
        // list is emptied and the adapter notified. The pager shows no pages until a source
        // answers.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commit();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        // Requests page 1 from all sources and stores the new listener. Storing it here is what
        // makes answers for any earlier search fail the check below.
        MagnetSearcher.searchAll(keyword, 1, searchListener = new TorrentListener() {
            @Override
            public void onProgress(int id, int code) {

            }

            @Override
            public void onTorrentParsed(int sourceId, String sourceName, List<MagnetEntity> torrents) {
                // An answer belonging to a superseded search is dropped without changing any tabs
                // or fragments.
                if (this != searchListener) {
                    return;
                }
                // The first answering source replaces the "searching" placeholder tab
                if (keywords.length == 1 && keywords[0].equals(searchingText)) {
                    // Empties the titles so the placeholder disappears, and reattaches the adapter
                    // to the pager.
                    keywords = new String[]{};
                    viewPager.setAdapter(pagerAdapter);
                }
                for (MagnetEntity magnetEntity : torrents) {
                    // Every returned hash is handed to TorrentHelper.downloadTorrent here, before
                    // the result tab is added.
                    TorrentHelper.downloadTorrent(magnetEntity.getHash());
                }
                // Title and fragment are appended together, which keeps the index pairs aligned.
                // For example, after sources A and then B answer, `keywords` is [A, B] and
                // `fragments` holds A's results at 0 and B's at 1.
                keywords = ArrayUtils.add(keywords, sourceName);
                fragments.add(new MagnetResultFragment(sourceId, query, torrents));
                pagerAdapter.notifyDataSetChanged();
                // Refreshes the navigator last, after the pager already has the new page, so the
                // new title points at a page that exists.
                applyKeywords(keywords);
            }
        });
    }


}
