/*
 * The app's main screen. It holds a two-page ViewPager (home page and download list) that is
 * driven by a three-tab bottom bar, whose middle tab opens a separate add-task screen. onCreate
 * stores the activity in a static field, builds the pages, asks for storage permission after a
 * short delay, runs startup checks and fetches a remote config, then opens any link or torrent
 * passed in the launch intent; onNewIntent repeats that intent handling. Every resume looks for a
 * download link on the clipboard. Values from the remote config are written into static
 * AppSettings fields and decide which notice, share and update dialogs appear.
 */
package com.pridatra.download.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.util.TextInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.pridatra.download.R;
import com.pridatra.download.adapter.TabPagerAdapter;
import com.pridatra.download.base.BaseActivity;
import com.pridatra.download.popup.AddLinkPopup;
import com.pridatra.download.widget.NoSwipeViewPager;
import com.pridatra.download.widget.bottom.SpecialTab;
import com.pridatra.download.widget.bottom.SpecialTabRound;

import app.download.fragment.DownloadFragment;
import app.download.fragment.HomeFragment2;
import app.download.settings.AppSettings;
import app.net.NetworkUtil;
import app.torrent.TorrentHelper;
import app.util.AppContext;
import app.util.ClipboardUtil;
import app.util.ConfigDecoder;
import app.util.FileUtils;
import app.util.ShareUtil;
import app.util.StatusBarUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
        extends BaseActivity {
    public NoSwipeViewPager viewPager;
    public PageNavigationView bottomNav;
    /**
     * Page order matters: position 0 is the home fragment and position 1 is the download list, and
     * initViewPager and onPageSelected both rely on that order.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public String tag = "MainActivity";

    /**
     * Set in onCreate before initViewPager runs, because initViewPager reads it through
     * getInstance to get the fragment manager.
     */
    public static MainActivity instance;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns the static field, which stays null until initViewPager has created the fragment.
     */
    public static DownloadFragment getCurrentDownloadFragment() {
        return downloadFragment;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void setStatusBarColor() {
        // This is the same colour that onPageSelected applies to page 0, so the status bar already
        // matches the home page before any page change.
        StatusBarUtil.setColor(this, Color.parseColor("#FFF3F8F9"), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Bound to the main looper, so the delayed permission request and the delayed clipboard check
     * both run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 检查剪切板内容，询问是否进行下载
     */
    public void checkClipboard() {
        ClipboardManager clipboardManager = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
        final String link;
        try {
            // A missing clip, an empty item list or a null text makes this chain throw, and the
            // catch then returns silently.
            link = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().trim();

        } catch (Exception e) {
            //剪切版内容类型不是文本时
            return;
        }

        if (link == null) return;

        String link2 = link;
        Pattern pattern = Pattern.compile("\\w{40}");
        final Matcher matcher = pattern.matcher(link2);
        // Only a string made entirely of 40 word characters counts as a bare BitTorrent info hash
        // and gets the magnet prefix. For a 41-character string, find matches the first 40
        // characters, the group differs from the whole string, and the text is left unchanged.
        if (matcher.find() && link2.equals(matcher.group())) {
            link2 = "magnet:?xt=urn:btih:" + link2;
        }

        final String finalLink = link2;

        // Only these four prefixes trigger the prompt, so plain http links are ignored. The check
        // is "magnet" with no colon, which matches both pasted magnet URIs and info hashes
        // prefixed above.
        if (finalLink.startsWith("ftp://") || finalLink.startsWith("thunder://") || finalLink.startsWith("ed2k://") || finalLink.startsWith("magnet")) {
            MessageDialog.show(
                    "温馨提示",
                    "检测到粘贴板中有下载链接，是否下载？",
                    "确定", "取消"
            ).setCancelable(true).setOkButton((dialog, v) -> {
                XPopup.Builder builder = new XPopup.Builder(appContext);
                builder.isDestroyOnDismiss(true);
                builder.autoOpenSoftInput(Boolean.TRUE);
                // The popup is pre-filled with the possibly prefixed link and created only when
                // the user presses the confirm button.
                BasePopupView popupView = new AddLinkPopup(activity, finalLink);
                builder.asCustom(popupView);
                popupView.show();
                return false;
            }).setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true));

            // The clipboard is cleared as soon as the dialog appears, whichever button is later
            // pressed, so the next onResume check does not offer the same link again.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
        }

    }

    /**
     * Compares the simple name of the running Application's class with a fixed string and returns
     * true only on an exact match.
     */
    public final boolean isAppClassValid() {
        Application app = getApplication();
        Class<?> c = app.getClass();
        return "E4Aapplication".equals(c.getSimpleName());
    }

    @SuppressLint("PrivateApi")
    public final boolean isPackageManagerProxy(Context context) {
        String className = "";
        try {
            PackageManager pmService = context.getPackageManager();
            Field packageManager = pmService.getClass().getDeclaredField("mPM");
            packageManager.setAccessible(true);
            Object pmProxy = packageManager.get(pmService);
            Class<?> c = pmProxy.getClass();
            className = c.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any reflection step throws, className stays empty and the result is false.
        return "android.content.pm.IPackageManager$Stub$Proxy".equals(className);
    }

    public void checkForUpdate() {
        // If either check fails, the process is killed before any network request is made.
        if (!isAppClassValid() || !isPackageManagerProxy(appContext)) {
            Process.killProcess(Process.myPid());
            return;
        }

        Boolean hasNetwork = NetworkUtil.isNetworkAvailable(appContext);
        // With no network, a non-cancelable dialog is shown whose only button kills the process,
        // and the config fetch is skipped.
        if (!hasNetwork) { //获取网络是否可用状态
            MessageDialog.show("温馨提示", "无可用网络，请联网后使用软件!", "确定").setCancelable(false).setOkButton((dialog, v) -> {
                Process.killProcess(Process.myPid());
                return false;
            });
            return;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Allows 10 seconds to connect and 20 seconds to read each response.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(AppSettings.indexUrl);

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only timeouts are retried, whether thrown directly or as the cause of the error.
                // With maxRetry at 3, retryCount goes 0→1→2→3, so there are at most four attempts,
                // and after that failures are only logged.
                if ((e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException)
                        && retryCount < maxRetry) {
                    retryCount++;
                    // Re-enqueues the same request with this same callback, so every retry shares
                    // the counter and the response handling.
                    client.newCall(call.request()).enqueue(this);
                } else {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread and reads the whole body as text.
                String receivedString = response.body().string();
                // A body without any '{' is treated as encoded and passed through ConfigDecoder
                // before JSON parsing. If decoding fails, the raw text goes on to the parser.
                if (receivedString.contains("{") == false) {
                    try {
                        receivedString = ConfigDecoder.decode(receivedString);
                    } catch (UnsupportedEncodingException e) {
                        showToast("初始化失败");
                        e.printStackTrace();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(receivedString);
                    //获取update的属性数据
                    JSONObject updateJson = jsonObject.getJSONObject("update");
                    final String versionCode = updateJson.getString("versionCode");  //版本号
                    final String versionName = updateJson.getString("versionName");  //版本版名称
                    final String downUrl = updateJson.getString("downUrl");          //下载地址
                    final String updateMsg = updateJson.getString("updateMsg");      //下载信息
                    final String isForce = updateJson.getString("isForce");      //是否强制更新

                    // The update URL is stored in AppSettings.tempDir, and below the three share
                    // strings go into cacheDir, logDir and imageDir. All of these are set on the
                    // worker thread before the UI runnable is posted.
                    AppSettings.tempDir = downUrl;

                    JSONObject configJson = jsonObject.getJSONObject("config");
                    // getBoolean and getJSONObject throw JSONException when a key is missing,
                    // which skips everything after that point, including the dialogs.
                    boolean isShowMsg = configJson.getBoolean("isShowMsg");
                    boolean isShare = configJson.getBoolean("isShare");
                    AppSettings.cacheDir = configJson.getString("shareTips");
                    AppSettings.logDir = configJson.getString("shareContent");
                    AppSettings.imageDir = configJson.getString("shareImage");

                    // The dialogs must be shown on the UI thread. They are opened in the order
                    // notice, share prompt, update prompt, so several of them can stack.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isShowMsg) {
                                    showNotice(configJson.getString("msg"));
                                }

                                if (isShare) {
                                    showShareDialog(configJson.getString("shareTips"),
                                            configJson.getString("shareContent"), configJson.getString("shareImage"));
                                }

                                //判断是否版本号相同
                                if (Integer.valueOf(versionCode) != NetworkUtil.getVersionCode(appContext)) {
                                    // The test is inequality, so any difference from the installed
                                    // version code, higher or lower, opens the update dialog. The
                                    // string "true" (ignoring case) makes the update forced, and
                                    // any other value does not.
                                    handleUpdate(versionName, downUrl, updateMsg, Boolean.valueOf(isForce));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * These are instance fields that checkForUpdate does not reset, so the retry budget is shared
     * by every call on the same activity.
     */
    public int retryCount;
    public int maxRetry = 3;



    public View getBottomNav(){
        return bottomNav;
    }

    /**
     * Builds three tabs (home, new, download). Only the first and third tabs map to pager pages.
     */
    public final void initBottomTabs() {
        bottomNav = findViewById(R.id.bottomNav);
        PageNavigationView.CustomBuilder builder = bottomNav.custom();
        builder.addItem(createTab(R.drawable.nav_home, R.drawable.nav_home_style, "首页"));
        builder.addItem(createRoundTab(R.drawable.ic_download_drawer, R.drawable.ic_download_drawer, "新建"));
        builder.addItem(createTab(R.drawable.nav_download, R.drawable.nav_download_style, "下载"));
        final NavigationController navigationController = builder.build();

        //设置导航监听事件
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // Tab 0 shows page 0. Tab 2 asks for item 2, but the pager has two pages and
                // ViewPager clamps it to the last page, which is the download list.
                if (index == 0 || index == 2) {
                    viewPager.setCurrentItem(index);
                }

                if (index == 1) {
                    AddTaskActivity.start(MainActivity.this);
                    // Opening the add-task screen and then reselecting the previous tab stops the
                    // middle tab from staying selected.
                    navigationController.setSelect(old, false);
                }

            }

            @Override
            public void onRepeat(int index) {

            }
        });


    }

    public HomeFragment2 homeFragment;
    /**
     * Static so other code can reach the download list through getCurrentDownloadFragment; it is null
     * until initViewPager runs.
     */
    public static DownloadFragment downloadFragment;

    /**
     * Depends on instance being set first, because the adapter gets its fragment manager through
     * getInstance.
     */
    public final void initViewPager() {
        homeFragment = new HomeFragment2();
        downloadFragment = new DownloadFragment();
        fragments.add(homeFragment);
        fragments.add(downloadFragment);

        // Tab listeners only use viewPager when a tab is tapped later, so building the tabs before
        // viewPager is assigned is fine.
        initBottomTabs();

        viewPager = findViewById(R.id.viewPager);
        viewPager.setCanSwipe(false);
        TabPagerAdapter adapter = new TabPagerAdapter(getInstance().getSupportFragmentManager(), 0, fragments);
        // A limit of 2 keeps both pages alive, so the download list is not destroyed while the
        // home page is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The home page gets the tinted status bar and every other page gets white. Light
                // mode stays on in both cases.
                if (position == 0) {
                    StatusBarUtil.setColor(activity, Color.parseColor("#FFF3F8F9"), 0);
                    StatusBarUtil.setLightMode(activity);
                } else {
                    StatusBarUtil.setColor(activity, Color.WHITE, 0);
                    StatusBarUtil.setLightMode(activity);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only leaves selection mode on the download list. Outside selection mode this override
        // does nothing.
        if (downloadFragment.selectionMode) downloadFragment.setSelectionMode(false);
    }

    /**
     * Starts at 0, so the first back press always shows the toast instead of exiting.
     */
    public long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppContext is set up before the base onCreate runs.
        AppContext.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before initViewPager, which reads it through getInstance.
        instance = this;
        initViewPager();
        // The storage permission request is delayed by 500 ms and runs on the main handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStoragePermission();
            }
        }, 500);

        // May kill the process if the startup checks fail. Otherwise it returns at once while the
        // request runs in the background.
        checkForUpdate();

        String dataString = getIntent().getDataString();

        if (!TextUtils.isEmpty(dataString)) {
            // An intent URI ending in .torrent is resolved to a file path, converted to a magnet
            // link and shown in the torrent info view. Anything else goes to the add-link popup as
            // it is.
            if (FileUtils.getFileExtension(dataString).equals("torrent")) {
                try {
                    String torrentPath = TorrentHelper.resolveUriPath(this, Uri.parse(dataString));
                    TorrentHelper.showTorrentInfo(this, TorrentHelper.getMagnetLink(torrentPath), torrentPath);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                XPopup.Builder builder = new XPopup.Builder(this);
                builder.isDestroyOnDismiss(true);
                builder.autoOpenSoftInput(Boolean.TRUE);
                BasePopupView popupView = new AddLinkPopup(this, dataString);
                builder.asCustom(popupView);
                popupView.show();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the download list is in selection mode, back only leaves that mode.
                // Otherwise it goes through the two-press exit check and the event is reported as
                // handled.
                if (downloadFragment.selectionMode) {
                    downloadFragment.setSelectionMode(false);
                    return false;
                }
                exitAppWithConfirm();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppContext.init(this);
        super.onNewIntent(intent);

        // The activity keeps the new intent, so getIntent below and later calls see its data
        // instead of the launch intent's.
        setIntent(intent);

        String dataString = getIntent().getDataString();

        if (!TextUtils.isEmpty(dataString)) {
            if (FileUtils.getFileExtension(dataString).equals("torrent")) {
                try {
                    String torrentPath = TorrentHelper.resolveUriPath(this, Uri.parse(dataString));
                    TorrentHelper.showTorrentInfo(this, TorrentHelper.getMagnetLink(torrentPath), torrentPath);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                XPopup.Builder builder = new XPopup.Builder(this);
                builder.isDestroyOnDismiss(true);
                builder.autoOpenSoftInput(Boolean.TRUE);
                BasePopupView popupView = new AddLinkPopup(this, dataString);
                builder.asCustom(popupView);
                popupView.show();
            }
        }
    }

    public void test(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the clipboard check 300 ms after each resume, so returning to the app can prompt
        // again if a new link was copied.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkClipboard();
            }
        }, 300);
    }


    /**
     * Plain tab with grey text when idle and teal text when selected. createRoundTab below does
     * the same with the round variant used for the middle tab.
     */
    public final BaseTabItem createTab(int img, int selectedImg, String title) {
        SpecialTab tab = new SpecialTab(this);
        tab.initialize(img, selectedImg, title);
        tab.setTextDefaultColor(Color.GRAY);
        tab.setTextCheckedColor(Color.parseColor("#009688"));
        return tab;
    }

    public final BaseTabItem createRoundTab(int img, int selectedImg, String title) {
        SpecialTabRound tab = new SpecialTabRound(this);
        tab.initialize(img, selectedImg, title);
        tab.setTextDefaultColor(Color.GRAY);
        tab.setTextCheckedColor(Color.parseColor("#009688"));
        return tab;
    }

    public void exitAppWithConfirm() {
        // Example: a press at t=10000 ms shows the toast and stores the time. A second press at
        // 11500 gives a difference of 1500, which is not above 2000, so finish runs. A press at
        // 12500 instead gives 2500, which shows the toast again and resets the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showToast("再按一次退出应用");
        } else {
            finish();
        }
    }

    /**
     * 请求存储权限
     */
    public void requestStoragePermission() {
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                // After the grant, initialize runs and task data is loaded only if the download
                // list has not already loaded it, which avoids loading twice when the grant comes
                // more than once.
                initialize();
                if (!downloadFragment.isTasksLoaded()) {
                    downloadFragment.initDownloadData();
                }
            }

            @Override
            public void onDenied() {
                // A refusal only shows a toast, and the app continues without the permission.
                showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The notice can only be closed with its single button.
     */
    public void showNotice(String msg) {
        MessageDialog.show(
                "公告",
                msg,
                "确定"
        ).setCancelable(false).setOkButton((dialog, v) -> {
            return false;
        });
    }

    /**
     * Sharing happens only when the single button is pressed, and the dialog cannot be dismissed
     * any other way.
     */
    public void showShareDialog(String msg, String content, String image) {
        MessageDialog.show(
                "提示",
                msg,
                "确定"
        ).setCancelable(false).setOkButton((dialog, v) -> {
            ShareUtil.share(this, content, image);
            return false;
        });
    }

    /**
     * Shows a non-cancelable three-button dialog: confirm opens the download URL, cancel closes
     * it, and the third button copies the URL. When isForce is true, each path ends with the
     * process being killed.
     */
    public final void handleUpdate(String newVersionName, final String downUrl, String updateMsg, final boolean isForce) {
        MessageDialog.show(
                "检测到新版版V" + ":" + newVersionName,
                updateMsg,
                "确定", "取消", "复制下载地址"
        ).setButtonOrientation(LinearLayout.VERTICAL).setCancelable(false).setOkButton((dialog, v) -> {
            //确定下载新版本:跳转到外部浏览器下载
            try {
                // Opens the URL with a generic VIEW intent, so whatever app handles that link
                // opens it. If no app can, the exception is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
                startActivity(intent);
                // For a forced update the process is killed 5000 ms later, leaving time for the
                // external app to start.
                if (isForce) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //强更情况下，延迟退出：
                            Process.killProcess(Process.myPid());
                        }
                    }, 5000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }).setOtherTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true)).setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true)).setCancelButton((dialog, v) -> {
            // Cancelling a forced update kills the process at once.
            if (isForce) {
                Process.killProcess(Process.myPid());
            }
            return false;
        }).setOtherButton((dialog, v) -> {
            showToast("下载地址复制成功");
            // The URL is copied after the toast appears. A forced update again exits after 5000
            // ms.
            ClipboardUtil.copyToClipboard(this, downUrl);
            if (isForce) {
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //强更情况下，延迟退出：
                        Process.killProcess(Process.myPid());
                    }
                }, 5000);
            }
            return false;
        });
    }
}
