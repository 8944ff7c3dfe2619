/*
 * Runs the download manager screen: a storage card, a tab bar synced both ways with a three-page
 * pager (downloading list, completed list, notice), and a selection bar for batch start, pause and
 * delete. The task lists, their adapters and both list fragments are static, so initDownloadData
 * fills the lists from the database once, split on status 2, and later views reuse them. Row taps
 * come back through DownloadAdapter.TaskActionListener and branch to the item menu, the play menu,
 * the DownloadEngine or the selection flags. Force-complete and delete change the in-memory lists,
 * the adapters and the database together.
 */
package app.download.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.e4a.runtime.android.E4Aapplication;
import com.flyco.tablayout.CommonTabLayout;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.pridatra.download.entity.TabEntity;
import com.pridatra.download.popup.SettingsPopup;
import com.pridatra.download.popup.TaskActionPopup;
import com.pridatra.download.widget.NoSwipeViewPager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.pridatra.download.adapter.DownloadAdapter;
import com.pridatra.download.adapter.TabPagerAdapter;
import app.download.DownloadEngine;
import app.download.model.DownloadTask;
import app.download.model.DownloadTaskAdapter;
import app.download.model.PlayInfo;
import app.download.settings.AppSettings;
import app.fragment.BaseDownloadFragment;
import app.torrent.TorrentHelper;
import app.util.AppContext;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.PlayerLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadFragment extends BaseDownloadFragment {

    /**
     * Shared static list of tasks whose status is 2, backing completedAdapter; it outlives any one
     * fragment view, and this file only changes it in place (clear, add, remove), so adapters
     * built later still see the same list.
     */
    public static List<DownloadTask> completedTasks = new ArrayList<>();

    /**
     * Tasks whose status is anything but 2; after a load each one has status 0 and task id 0 until
     * the engine takes it again.
     */
    public static List<DownloadTask> downloadingTasks = new ArrayList<>();

    /**
     * Both adapters are rebuilt on every initViews call over the same static lists, and the static
     * getters below return the latest ones.
     */
    public static DownloadAdapter completedAdapter;

    public static DownloadAdapter downloadingAdapter;

    /**
     * List pages built in initViews; the storage monitor reads their empty image and recycler view
     * every second.
     */
    public static DownloadListFragment completedFragment;

    public static DownloadListFragment downloadingFragment;

    public MainActivity mainActivity;

    public CommonTabLayout tabLayout;

    public NoSwipeViewPager viewPager;

    public ArrayList<Fragment> pageFragments = new ArrayList<>();

    public TabPagerAdapter pagerAdapter;

    public View storageCard;

    public View tabContainer;

    public TextView storageText;

    public ProgressBar storageProgress;

    public View selectionBar;

    public TextView selectedCountText;

    public View selectionActions;

    public TextView selectAllText;

    public ImageView engineStatusIcon;

    /**
     * Main-looper handler, so engineStatusChecker runs on the UI thread and can set the icon
     * directly; onDestroy removes a pending checker from it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each of these show wrappers passes its message unchanged to showToast; they are static so
     * the menu and input listeners can call them without holding a fragment.
     */
    public static void showEngineActivated(String msg) {
        showToast(msg);
    }

    public static void showEngineInactive(String msg) {
        showToast(msg);
    }

    public static void showNetworkWarning(String msg) {
        showToast(msg);
    }

    public static void showLowBatteryWarning(String msg) {
        showToast(msg);
    }

    public static void showCopySuccess(String msg) {
        showToast(msg);
    }

    public static void showCopyPathSuccess(String msg) {
        showToast(msg);
    }

    public static void showEmptyNameError(String msg) {
        showToast(msg);
    }

    public static void showSameNameError(String msg) {
        showToast(msg);
    }

    public static void showRenameSuccess(String msg) {
        showToast(msg);
    }

    public static void showRenameFailed(String msg) {
        showToast(msg);
    }

    public static void showForceCompleteSuccess(String msg) {
        showToast(msg);
    }

    public static void showForceCompleteFailed(String msg) {
        showToast(msg);
    }

    public ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * Tab index doubles as pager page index: 0 is the downloading list, 1 the completed list, 2
     * the notice page. getCurrentTasks, getCurrentAdapter and the selection code branch on these
     * numbers, so the order cannot change here alone.
     */
    public String[] tabTitles = new String[] { "下载中", "下载完成", "下载须知" };

    /**
     * initViews indexes the icon arrays with the tabTitles index, so they need at least as many
     * entries as there are titles.
     */
    public int[] tabUnselectedIcons = new int[] { 0, 0, 0 };

    public int[] tabSelectedIcons = new int[] { 0, 0, 0 };

    /**
     * Filled by initDownloadData with false for each tab index from 0 to 2.
     */
    public HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    /**
     * True while the selection bar is shown; a long press flips it through setSelectionMode.
     */
    public boolean selectionMode = false;

    /**
     * Polls once a second until the application reports its callback registered, then sets the
     * engine icon once from the list-loaded flag and stops rescheduling, so later changes to that
     * flag are not reflected. initViews posts the first run and onDestroy cancels a pending one.
     */
    public Runnable engineStatusChecker = new Runnable() {
        @Override
        public void run() {
            if (!E4Aapplication.getInstance().isCallbackRegistered()) {
                handler.postDelayed(this, 1000);
                return;
            }
            if (E4Aapplication.getInstance().isListLoaded()) {
                engineStatusIcon.setImageResource(R.drawable.engine_activated);
            } else {
                engineStatusIcon.setImageResource(R.drawable.engine_inactive);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_download_fragment_layout, container, false);
        // The cast ties this fragment to MainActivity; any other host throws ClassCastException
        // here, and setSelectionMode relies on it for the bottom navigation.
        mainActivity = (MainActivity) getActivity();
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is loaded only while the tasks-loaded flag is unset; initDownloadData sets it, so
        // later view creations reuse the static lists as they stand.
        if (!isTasksLoaded())
            initDownloadData();
        // Both steps need the adapters and list fragments that initViews creates: the monitor
        // reads them every second and the listener notifies the adapters, so they must run after
        // createView has called initViews.
        startStorageMonitor();
        registerTaskListener();
    }

    public boolean isTasksLoaded() {
        return E4Aapplication.getInstance().isTasksLoaded();
    }

    /**
     * Completed tasks (status 2) get only the two file-based modes, other tasks also get the
     * local-server mode. The chosen label, not its index, decides the mode, because the same mode
     * sits at a different index in the two lists.
     */
    public void showPlayMenu(DownloadTask task) {
        String[] playModes = task.getStatusCode() == 2 ? new String[] { "模式一（本地文件）", "模式二（本地文件2）" } : new String[] { "模式一（本地服务器）", "模式二（本地文件）", "模式三（本地文件2）" };
        BottomMenu.show(playModes).setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
            @Override
            public boolean onClick(BottomMenu menu, CharSequence text, int index) {
                // Label matching maps the server entry to mode 0, the file2 entry to mode 2 and
                // the plain file entry to mode 1; every branch returns false, the same as the
                // fall-through.
                if (text.toString().indexOf("本地服务器", 0) != -1) {
                    PlayerLauncher.play(getContext(), buildPlayInfo(task, 0));
                    return false;
                }
                // This test must come before the plain 本地文件 test, since 本地文件 is a substring of
                // 本地文件2; swapped, 模式二（本地文件2） would play in mode 1 instead of mode 2.
                if (text.toString().indexOf("本地文件2", 0) != -1) {
                    PlayerLauncher.play(getContext(), buildPlayInfo(task, 2));
                    return false;
                }
                if (text.toString().indexOf("本地文件", 0) != -1) {
                    PlayerLauncher.play(getContext(), buildPlayInfo(task, 1));
                }
                return false;
            }
        });
    }

    /**
     * The static accessors below hand instance fields and the static lists to the anonymous
     * runnables and to ItemMenuListener, PlayerMenuListener and RenameInputListener.
     */
    public static MainActivity mainActivityOf(DownloadFragment fragment) {
        return fragment.mainActivity;
    }

    public static List<DownloadTask> getCompletedTasks() {
        return completedTasks;
    }

    public static DownloadAdapter getCompletedAdapter() {
        return completedAdapter;
    }

    public static DownloadListFragment getDownloadingFragment() {
        return downloadingFragment;
    }

    public static DownloadListFragment getCompletedFragment() {
        return completedFragment;
    }

    public static TextView getStorageText(DownloadFragment fragment) {
        return fragment.storageText;
    }

    public static ProgressBar getStorageProgress(DownloadFragment fragment) {
        return fragment.storageProgress;
    }

    public static void forceCompleteTask(DownloadFragment fragment, DownloadTask task) {
        fragment.confirmForceComplete(task);
    }

    public static boolean isAllSelected(DownloadFragment fragment) {
        return fragment.isCurrentAllSelected();
    }

    public static void onDeleteSelectedClick(DownloadFragment fragment) {
        fragment.confirmDeleteSelected();
    }

    public static void onSelectAllClick(DownloadFragment fragment) {
        fragment.toggleSelectAll();
    }

    public static NoSwipeViewPager getViewPager(DownloadFragment fragment) {
        return fragment.viewPager;
    }

    public static CommonTabLayout getTabLayout(DownloadFragment fragment) {
        return fragment.tabLayout;
    }

    public static List<DownloadTask> getDownloadingTasks() {
        return downloadingTasks;
    }

    public static DownloadAdapter getDownloadingAdapter() {
        return downloadingAdapter;
    }

    /**
     * Joins the two parts with no separator, so savePath must end with one for a direct hit:
     * "/dl/" + "a.mp4" gives "/dl/a.mp4". When that path does not exist the lookup is left to
     * FileUtils.findFilePath, whose result is returned as is.
     */
    public static String buildFilePath(String savePath, String fileName) {
        if (FileUtils.exists(savePath + fileName)) {
            return savePath + fileName;
        }
        return FileUtils.findFilePath(savePath, fileName);
    }

    /**
     * The builder options make the popup destroyed on dismiss and not dismissed by outside
     * touches; asCustom applies them to the SettingsPopup before show. showTaskPopup below does
     * the same with TaskActionPopup.
     */
    private void showSettingsPopup(View anchorView) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.isDestroyOnDismiss(true);
        builder.dismissOnTouchOutside(Boolean.FALSE);
        BasePopupView popup = new SettingsPopup(getContext());
        builder.asCustom(popup);
        popup.show();
    }

    public static Handler getHandler(DownloadFragment fragment) {
        return fragment.handler;
    }

    private void showTaskPopup(View anchorView) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.isDestroyOnDismiss(true);
        builder.dismissOnTouchOutside(Boolean.FALSE);
        BasePopupView popup = new TaskActionPopup(getContext());
        builder.asCustom(popup);
        popup.show();
    }

    public static ImageView getEngineStatusIcon(DownloadFragment fragment) {
        return fragment.engineStatusIcon;
    }

    public static void refreshSelectionBar(DownloadFragment fragment) {
        fragment.updateSelectionBar();
    }

    /**
     * Builds the menu by status: non-completed tasks get 强制完成, completed ones (status 2) get
     * 重命名文件, and both play entries need hasLocalFile. ItemMenuListener dispatches on these exact
     * strings, so a label changed here must change there too.
     */
    public void showItemMenu(DownloadTask task) {
        List<String> menuItems = new ArrayList<>();
        menuItems.add("复制下载链接");
        menuItems.add("复制文件路径");
        menuItems.add("二维码分享");
        if (task.getStatusCode() != 2)
            menuItems.add("强制完成");
        if (task.getStatusCode() == 2)
            menuItems.add("重命名文件");
        if (task.hasLocalFile()) {
            menuItems.add("边下边播");
            menuItems.add("第三方播放器播放");
        }
        menuItems.add("删除");
        menuItems.add("多选");
        menuItems.add("取消");
        BottomMenu.show(menuItems.toArray(new String[menuItems.size()])).setOnMenuItemClickListener(new ItemMenuListener(this, task));
    }

    /**
     * The row index is looked up by identity in the current page's list and deleteTask removes
     * that row, so this has to be called with the task's own page showing.
     */
    public void confirmDeleteItem(DownloadTask task) {
        MessageDialog.show("提示", "确定要删除该项目?", "确定", "取消").setCancelable(false).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog dialog, View buttonView) {
                deleteTask(task, indexOfTask(task), true);
                return false;
            }
        }).setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true));
    }

    /**
     * Deletes every checked row of the current page, then leaves selection mode, which also clears
     * the selected and finished flags on the rows that remain.
     */
    public final void confirmDeleteSelected() {
        MessageDialog.show("提示", "确定要删除已选择的项目?", "确定", "取消").setCancelable(false).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog dialog, View buttonView) {
                deleteSelectedTasks(true);
                setSelectionMode(false);
                return false;
            }
        }).setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true));
    }

    /**
     * Entering hides the storage card, tab bar and bottom navigation and shows the selection bar;
     * leaving reverses this and also hides the action row. Swiping is off while selecting so the
     * page, and with it getCurrentTasks, stays fixed. The count text resets to zero either way.
     */
    public void setSelectionMode(boolean isEnabled) {
        selectionMode = isEnabled;
        if (isEnabled) {
            storageCard.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
            mainActivity.getBottomNav().setVisibility(View.GONE);
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            storageCard.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.VISIBLE);
            mainActivity.getBottomNav().setVisibility(View.VISIBLE);
            if (selectionActions.getVisibility() != View.GONE) {
                selectionActions.setVisibility(View.GONE);
            }
            selectionBar.setVisibility(View.GONE);
        }
        viewPager.setCanSwipe(!isEnabled);
        selectedCountText.setText(String.format("已选中%s个文件", 0));
        selectAllText.setText("全选");
        // The flag loop runs off the UI thread and only for page 0 or 1; on the notice page no
        // task is touched. Each task gets selected set to isEnabled, which onItemClick uses to
        // choose between toggling the check and opening the menu, and finished cleared, which
        // unchecks it; the adapter is then refreshed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getViewPager(DownloadFragment.this).getCurrentItem() == 0) {
                    for (int i = 0; i < getDownloadingTasks().size(); i++) {
                        getDownloadingTasks().get(i).setSelected(isEnabled);
                        getDownloadingTasks().get(i).setFinished(false);
                    }
                } else if (getViewPager(DownloadFragment.this).getCurrentItem() == 1) {
                    for (int i = 0; i < getCompletedTasks().size(); i++) {
                        getCompletedTasks().get(i).setSelected(isEnabled);
                        getCompletedTasks().get(i).setFinished(false);
                    }
                }
                mainActivityOf(DownloadFragment.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getViewPager(DownloadFragment.this).getCurrentItem() == 0) {
                            getDownloadingAdapter().notifyDataSetChanged();
                        } else if (getViewPager(DownloadFragment.this).getCurrentItem() == 1) {
                            getCompletedAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * With isSelectionOnly true only tasks whose finished flag marks them checked are considered;
     * with false every downloading task is. Tasks at status 1, 666 or 777 are skipped, so only
     * tasks outside those statuses reach addTask.
     */
    public void startSelectedTasks(boolean isSelectionOnly) {
        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = downloadingTasks.get(i);
            if (isSelectionOnly && !task.isFinished())
                continue;
            int status = task.getStatusCode();
            if (status != 1 && status != 666 && status != 777)
                DownloadEngine.getInstance().addTask(task);
        }
    }

    /**
     * Removes an active task from the engine, passing 888; a task in any other status is left
     * untouched.
     */
    public void pauseTask(DownloadTask task) {
        // statuses 1, 666 and 777 mark an active task
        int status = task.getStatusCode();
        if (status == 1 || status == 666 || status == 777)
            DownloadEngine.getInstance().removeTask(task, 888);
    }

    /**
     * Same filter as startSelectedTasks with the opposite status test, so a checked task that is
     * not active is left alone.
     */
    public void pauseSelectedTasks(boolean isSelectionOnly) {
        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = downloadingTasks.get(i);
            if (isSelectionOnly && !task.isFinished())
                continue;
            int status = task.getStatusCode();
            if (status == 1 || status == 666 || status == 777)
                DownloadEngine.getInstance().removeTask(task, 888);
        }
    }

    /**
     * Both adders post to the UI thread, so the list change and the notify happen together on the
     * main thread whatever thread calls them; the task shows up only once that post runs.
     */
    public void addDownloadingTask(final DownloadTask task) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDownloadingTasks().add(task);
                getDownloadingAdapter().notifyDataSetChanged();
            }
        });
    }

    public void addDownloadingTasks(final List<DownloadTask> tasks) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDownloadingTasks().addAll(tasks);
                getDownloadingAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * The new state is the negation of isCurrentAllSelected, read once before the loop: with three
     * rows of which two are checked, all three become checked; with all three checked, all become
     * unchecked. An empty page counts as all selected, so its target is false. The selection bar
     * is refreshed after the adapter, on the UI thread.
     */
    public final void toggleSelectAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getViewPager(DownloadFragment.this).getCurrentItem() == 0) {
                    boolean isSelected = !isAllSelected(DownloadFragment.this);
                    for (int i = 0; i < getDownloadingTasks().size(); i++) {
                        getDownloadingTasks().get(i).setFinished(isSelected);
                    }
                } else if (getViewPager(DownloadFragment.this).getCurrentItem() == 1) {
                    boolean isSelected = !isAllSelected(DownloadFragment.this);
                    for (int i = 0; i < getCompletedTasks().size(); i++) {
                        getCompletedTasks().get(i).setFinished(isSelected);
                    }
                }
                mainActivityOf(DownloadFragment.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getViewPager(DownloadFragment.this).getCurrentItem() == 0) {
                            getDownloadingAdapter().notifyDataSetChanged();
                        } else if (getViewPager(DownloadFragment.this).getCurrentItem() == 1) {
                            getCompletedAdapter().notifyDataSetChanged();
                        }
                        refreshSelectionBar(DownloadFragment.this);
                    }
                });
            }
        }).start();
    }

    /**
     * On confirm, an active task is paused first so it leaves the engine before its status becomes
     * 2, then it is marked complete in memory: progress 100, status 2, task id 0, downloaded size
     * equal to file size. The adapters get a removal at the old index and an insertion at the end
     * of the completed list. Any exception in these steps shows the failure toast instead of the
     * success one.
     */
    public final void confirmForceComplete(final DownloadTask task) {
        MessageDialog.show("提示", "强制完成有可能导致文件损坏无法播放，是否继续?", "确定", "取消").setCancelable(false).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog dialog, View buttonView) {
                try {
                    pauseTask(task);
                    task.setProgress(100);
                    task.setCoerceComplete(true);
                    task.setCompletedTime(String.valueOf(System.currentTimeMillis()));
                    task.setSelected(false);
                    task.setStatus(2);
                    task.setTaskId(0L);
                    task.setDownSize(task.getFileSize());
                    // indexOfTask searches the list of the page showing, so this relies on the
                    // downloading page being current; the index is read before the removal that
                    // would shift it.
                    int taskIndex = indexOfTask(task);
                    getDownloadingTasks().remove(taskIndex);
                    getDownloadingAdapter().notifyItemRemoved(taskIndex);
                    getCompletedTasks().add(task);
                    getCompletedAdapter().notifyItemInserted(getCompletedTasks().size() - 1);
                    // The database row gets the same status, flag, time, size and progress,
                    // asynchronously, so the lists change before the row does.
                    SQLite.update(DownloadTask.class).set(DownloadTaskAdapter.statusColumn.eq(2), DownloadTaskAdapter.coerceCompleteColumn.eq(true), DownloadTaskAdapter.completedTimeColumn.eq(String.valueOf(System.currentTimeMillis())), DownloadTaskAdapter.downSizeColumn.eq(task.getFileSize()), DownloadTaskAdapter.progressColumn.eq(100)).where(DownloadTaskAdapter.idColumn.is(task.getId())).async().execute();
                    showForceCompleteSuccess("强制完成成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    showForceCompleteFailed("强制完成失败");
                }
                return false;
            }
        }).setCancelTextInfo(new TextInfo().setFontColor(Color.parseColor("#EB5545")).setBold(true));
    }

    /**
     * For a torrent task, any non-completed database row with the same torrent path and a
     * different name blocks deletion: a toast names the first such row and nothing is changed. A
     * row with the same name, the task itself, does not block.
     */
    public void deleteTask(final DownloadTask task, int index, boolean removeFromList) {
        if (task.isTorrent()) {
            List<DownloadTask> tasks = SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.torrentPathColumn.is(task.getTorrentPath()), DownloadTaskAdapter.statusColumn.isNot(2)).queryList();
            if (tasks.size() != 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (!tasks.get(i).getName().equals(task.getName())) {
                        showToast("该种子正在下载中，需先删除：" + tasks.get(i).getName());
                        return;
                    }
                }
            }
        }
        // With removeFromList true, index must point at the task in the current page's list; the
        // row is removed before the engine and database work.
        if (removeFromList) {
            getCurrentTasks().remove(index);
            getCurrentAdapter().notifyItemRemoved(index);
        }
        // An active task leaves the engine first; then the database row is deleted on this thread
        // and the data at the task path is deleted on a new thread, with the path computed before
        // that thread starts.
        int status = task.getStatusCode();
        if (status == 1 || status == 666 || status == 777)
            DownloadEngine.getInstance().removeTask(task, 888);
        SQLite.delete().from(DownloadTask.class).where(DownloadTaskAdapter.idColumn.is(task.getId())).execute();
        final String path = FileUtils.getTaskPath(task.getSavePath(), task.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(path);
            }
        }).start();
    }

    /**
     * Walks from the end so removing index i leaves the positions still to visit unchanged: for
     * [A, B, C] with B and C checked, C goes at 2, then B at 1, and A stays at 0. A row that the
     * torrent check in deleteTask keeps in place does not disturb the walk either.
     */
    public void deleteSelectedTasks(boolean isSelectionOnly) {
        List<DownloadTask> tasks = getCurrentTasks();
        DownloadAdapter adapter = getCurrentAdapter();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            DownloadTask task = tasks.get(i);
            if (isSelectionOnly && !task.isFinished())
                continue;
            deleteTask(task, i, true);
        }
    }

    /**
     * Counts rows of the current page whose finished flag is set, the flag a tap toggles in
     * selection mode.
     */
    public final int countSelected() {
        List<DownloadTask> tasks = getCurrentTasks();
        int count = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).isFinished())
                count++;
        }
        return count;
    }

    /**
     * Page 0 gives the downloading pair, page 1 the completed pair and the notice page null, so
     * callers that dereference the result (deletion, counting, the all-selected check) must not
     * run with page 2 showing.
     */
    public DownloadAdapter getCurrentAdapter() {
        return viewPager.getCurrentItem() == 0 ? downloadingAdapter : (viewPager.getCurrentItem() == 1 ? completedAdapter : null);
    }

    public List<DownloadTask> getCurrentTasks() {
        return viewPager.getCurrentItem() == 0 ? downloadingTasks : (viewPager.getCurrentItem() == 1 ? completedTasks : null);
    }

    /**
     * Compares by reference, not equals, and returns 0 when the task is absent, the same value as
     * a match in the first row.
     */
    public int indexOfTask(DownloadTask task) {
        List<DownloadTask> tasks = getCurrentTasks();
        int index = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (task == tasks.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public List<DownloadTask> getCompletedTaskList() {
        return completedTasks;
    }

    public List<DownloadTask> getDownloadingTaskList() {
        return downloadingTasks;
    }

    /**
     * Mode 0 serves the file through the binder's play URL, first starting the download when the
     * task is not at status 1, 666 or 777 and re-resolving the path if the joined one is missing;
     * a failed start is logged and the URL is still built. Mode 1 converts the path with
     * toFileUrl, mode 2 calls prepareFile and returns the raw path, and any other mode returns
     * null. The task id is narrowed to int for getPlayUrl.
     */
    public PlayInfo buildPlayInfo(DownloadTask task, int mode) {
        String fileName = task.getName();
        String savePath = task.getSavePath();
        if (mode == 0) {
            int status = task.getStatusCode();
            String filePath = buildFilePath(savePath, fileName);
            if (status != 1 && status != 666 && status != 777)
                try {
                    DownloadEngine.getInstance().startDownload(task);
                    if (!FileUtils.exists(filePath))
                        filePath = FileUtils.findFilePath(savePath, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            filePath = E4Aapplication.getInstance().getBinder().getPlayUrl((int) task.getTaskId(), task.getFileIndex(), filePath);
            return new PlayInfo(fileName, filePath);
        }
        if (mode == 1) {
            String filePath = buildFilePath(savePath, fileName);
            filePath = E4Aapplication.getInstance().getBinder().toFileUrl(filePath);
            return new PlayInfo(fileName, filePath);
        }
        if (mode == 2) {
            String filePath = buildFilePath(savePath, fileName);
            E4Aapplication.getInstance().getBinder().prepareFile(filePath);
            return new PlayInfo(fileName, filePath);
        }
        return null;
    }

    /** Loads the task lists from the database and resets their runtime state. */
    public void initDownloadData() {
        // Every tab index starts unchecked.
        for (int i = 0; i < tabTitles.length; i++) {
            checkedStates.put(i, false);
        }
        // Storage setup is tried once here; if it is still not ready, the lists stay unchanged and
        // the loaded flag stays unset, so the next onActivityCreated tries again.
        if (!E4Aapplication.getInstance().isStorageReady()) {
            E4Aapplication.getInstance().initStorage();
        }
        if (E4Aapplication.getInstance().isStorageReady()) {
            downloadingTasks.clear();
            downloadingTasks.addAll(SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.statusColumn.isNot(2)).queryList());
            for (int i = 0; i < downloadingTasks.size(); i++) {
                // Every non-completed task, whatever status it was saved with, comes back as
                // status 0 with task id 0, so onActionClick treats it as startable and none counts
                // as active until the engine takes it again.
                downloadingTasks.get(i).setTaskId(0L);
                downloadingTasks.get(i).setStatus(0);
            }
            completedTasks.clear();
            completedTasks.addAll(SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.statusColumn.is(2)).queryList());
            for (int i = 0; i < completedTasks.size(); i++) {
                // Completed tasks keep status 2 and also lose their task id.
                completedTasks.get(i).setTaskId(0L);
                completedTasks.get(i).setStatus(2);
            }
            // The adapters are null until initViews first runs, so notifying is skipped then; a
            // later initViews builds them over the already filled lists.
            if (downloadingAdapter != null) {
                downloadingAdapter.notifyDataSetChanged();
            }
            if (completedAdapter != null) {
                completedAdapter.notifyDataSetChanged();
            }
            // Set only after both lists are filled; this is the flag onActivityCreated checks.
            E4Aapplication.getInstance().setTasksLoaded(true);
        }
    }

    /** The storage monitor of the current view; onDestroyView clears it, which ends its loop. */
    public volatile Thread storageMonitor;

    /** Refreshes the list visibility and the storage info once a second. */
    public void startStorageMonitor() {
        // Loops while it is the monitor of the current view; each pass posts one UI update then
        // sleeps a second.
        storageMonitor = new Thread(new Runnable() {
            @Override
            public void run() {
                // Besides onDestroyView clearing the field, a second startStorageMonitor call
                // replaces it, so the earlier thread also stops after its current pass.
                while (storageMonitor == Thread.currentThread()) {
                    try {
                        mainActivityOf(DownloadFragment.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Swaps each list page between its empty image and its recycler
                                // view by adapter item count; every view is null-checked, so a
                                // page without a view at that moment is skipped.
                                if (getDownloadingAdapter().getItemCount() == 0) {
                                    if (getDownloadingFragment().getEmptyImage() != null) {
                                        getDownloadingFragment().getEmptyImage().setVisibility(View.VISIBLE);
                                    }
                                    if (getDownloadingFragment().getMyRecyclerView() != null) {
                                        getDownloadingFragment().getMyRecyclerView().setVisibility(View.GONE);
                                    }
                                } else {
                                    if (getDownloadingFragment().getEmptyImage() != null) {
                                        getDownloadingFragment().getEmptyImage().setVisibility(View.GONE);
                                    }
                                    if (getDownloadingFragment().getMyRecyclerView() != null) {
                                        getDownloadingFragment().getMyRecyclerView().setVisibility(View.VISIBLE);
                                    }
                                }
                                if (getCompletedAdapter().getItemCount() == 0) {
                                    if (getCompletedFragment().getEmptyImage() != null) {
                                        getCompletedFragment().getEmptyImage().setVisibility(View.VISIBLE);
                                    }
                                    if (getCompletedFragment().getMyRecyclerView() != null) {
                                        getCompletedFragment().getMyRecyclerView().setVisibility(View.GONE);
                                    }
                                } else {
                                    if (getCompletedFragment().getEmptyImage() != null) {
                                        getCompletedFragment().getEmptyImage().setVisibility(View.GONE);
                                    }
                                    if (getCompletedFragment().getMyRecyclerView() != null) {
                                        getCompletedFragment().getMyRecyclerView().setVisibility(View.VISIBLE);
                                    }
                                }
                                // Full refresh is skipped while the list reports isTouching() true, so
                                // layout in progress is not interrupted.
                                if (getDownloadingFragment().getMyRecyclerView() != null && !getDownloadingFragment().getMyRecyclerView().isTouching()) {
                                    getDownloadingAdapter().notifyDataSetChanged();
                                }
                                if (getCompletedFragment().getMyRecyclerView() != null && !getCompletedFragment().getMyRecyclerView().isTouching()) {
                                    getCompletedAdapter().notifyDataSetChanged();
                                }
                                // Used share of external storage in whole percent: with 25 GB free
                                // of 100 GB, 25 * 100 / 100 is 25 and the bar shows 75.
                                // Multiplying before dividing keeps the fraction from being lost
                                // to integer division.
                                getStorageText(DownloadFragment.this).setText("可用：" + FileUtils.formatSize(SDCardUtils.getExternalAvailableSize()) + " 总共" + FileUtils.formatSize(SDCardUtils.getExternalTotalSize()));
                                getStorageProgress(DownloadFragment.this).setProgress(100 - (int)(SDCardUtils.getExternalAvailableSize() * 100L / SDCardUtils.getExternalTotalSize()));
                            }
                        });
                        // The sleep is inside the try, so an interrupt is logged and the loop goes
                        // on while this thread is still the monitor.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        storageMonitor.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes the monitor loop fail its identity test and end after its
        // current sleep.
        storageMonitor = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a checker still waiting on the handler; one that has already set the icon leaves
        // nothing pending.
        handler.removeCallbacks(engineStatusChecker);
    }

    /**
     * Only onTaskCompleted acts; the other callbacks are empty, leaving progress display to the
     * storage monitor's per-second full refresh.
     */
    public final void registerTaskListener() {
        DownloadEngine.getInstance().setListener(new DownloadEngine.DownloadEngineListener() {
            @Override
            public void onTaskQueued(int index) {
            }

            @Override
            public void onTaskStarted(int index) {
            }

            @Override
            public void onTaskDownloading(int index) {
            }

            @Override
            public void onTaskReset(int index) {
            }

            @Override
            public void onTaskFailed(int index) {
            }

            @Override
            public void onTaskStopped(int index) {
            }

            // Only notifies and reads: it expects the task already moved from position from in the
            // downloading list to position to in the completed list by the time the posted
            // runnable runs, and it reads the completed list at to. A completed torrent then opens
            // its torrent info.
            @Override
            public synchronized void onTaskCompleted(final int from, final int to) {
                mainActivityOf(DownloadFragment.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDownloadingAdapter().notifyItemRemoved(from);
                        getCompletedAdapter().notifyItemInserted(to);
                        final DownloadTask task = getCompletedTasks().get(to);
                        if (task.isTorrent()) {
                            TorrentHelper.showTorrentInfo(AppContext.get(), task.getUrl(), task.getTorrentPath());
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds and wires every view of the layout, builds both adapters and list fragments over the
     * static lists, and hands the three pages to the pager; all of this must exist before
     * onActivityCreated's steps run.
     */
    public final void initViews(View view) {
        storageCard = view.findViewById(R.id.storage_card);
        storageText = view.findViewById(R.id.storage_text);
        // The storage line is filled once here, then every second by the storage monitor with the
        // same formula.
        storageText.setText("可用：" + FileUtils.formatSize(SDCardUtils.getExternalAvailableSize()) + " 总共" + FileUtils.formatSize(SDCardUtils.getExternalTotalSize()));
        storageProgress = view.findViewById(R.id.storage_progress);
        storageProgress.setProgress(100 - (int)(SDCardUtils.getExternalAvailableSize() * 100L / SDCardUtils.getExternalTotalSize()));
        engineStatusIcon = view.findViewById(R.id.ic_play);
        // First engine check runs one second after the views are built.
        handler.postDelayed(engineStatusChecker, 1000);
        engineStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (E4Aapplication.getInstance().isListLoaded()) {
                    showEngineActivated("下载引擎已激活");
                } else {
                    showEngineInactive("下载引擎未激活");
                }
            }
        });
        final ImageView settingsButton = view.findViewById(R.id.ic_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsPopup(settingsButton);
            }
        });
        TextView cancelButton = view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionMode(false);
            }
        });
        // Start and pause act only on checked rows of the downloading list, then leave selection
        // mode.
        view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectedTasks(true);
                setSelectionMode(false);
            }
        });
        view.findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseSelectedTasks(true);
                setSelectionMode(false);
            }
        });
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteSelectedClick(DownloadFragment.this);
            }
        });
        final ImageView taskMenuButton = view.findViewById(R.id.ic_more);
        taskMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskPopup(taskMenuButton);
            }
        });
        selectedCountText = view.findViewById(R.id.tv_selected_count);
        selectAllText = view.findViewById(R.id.select_all_text);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClick(DownloadFragment.this);
            }
        });
        selectionActions = view.findViewById(R.id.selection_actions);
        selectionBar = view.findViewById(R.id.selection_bar);
        selectionBar.setVisibility(View.GONE);
        selectionActions.setVisibility(View.GONE);
        tabContainer = view.findViewById(R.id.tab_container);
        tabContainer.setVisibility(View.VISIBLE);
        tabLayout = view.findViewById(R.id.tab_layout);
        // One tab entity per title, taking the same index into both icon arrays.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabSelectedIcons[i], tabUnselectedIcons[i]));
        }
        tabLayout.setTabData(tabEntities);
        // Tab taps move the pager and page changes move the tab, keeping both on the same index.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                getViewPager(DownloadFragment.this).setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                getTabLayout(DownloadFragment.this).setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // In selection mode every task on the page has its selected flag set, so a tap toggles its
        // finished flag, the checked mark that countSelected counts, and refreshes the bar;
        // outside selection mode a tap opens the item menu.
        downloadingAdapter = new DownloadAdapter(getContext(), downloadingTasks, new DownloadAdapter.TaskActionListener() {
            @Override
            public void onItemClick(int position) {
                DownloadTask task = getDownloadingTasks().get(position);
                if (task.isSelected()) {
                    task.setFinished(!task.isFinished());
                    getDownloadingAdapter().notifyItemChanged(position);
                    refreshSelectionBar(DownloadFragment.this);
                } else {
                    showItemMenu(task);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                String taskLog = "DownloadTask -> " + getDownloadingTasks().get(position).toString();
                // A long press flips selection mode either way.
                setSelectionMode(!selectionMode);
            }

            @Override
            public void onPlayClick(int position) {
                showPlayMenu(getDownloadingTasks().get(position));
            }

            @Override
            public void onActionClick(final int position) {
                DownloadTask task = getDownloadingTasks().get(position);
                int status = task.getStatusCode();
                // Statuses 0 and 3 can be started, subject to the network and battery
                // settings; 1 and 666 can be stopped.
                if (status == 0 || status == 3) {
                    if (AppSettings.isMobileNetworkPause() && !AppSettings.wifiConnected) {
                        showNetworkWarning(AppSettings.mobileNetworkPauseMessage);
                        return;
                    }
                    // The battery check is inclusive: with low-battery pause on, a level of
                    // exactly 20 already refuses the start.
                    if (AppSettings.isLowBatteryPause() && AppSettings.batteryLevel <= 20) {
                        showLowBatteryWarning(AppSettings.lowBatteryPauseMessage);
                        return;
                    }
                    // The row is not refreshed here; the storage monitor's next full refresh shows
                    // the new status.
                    DownloadEngine.getInstance().addTask(task);
                }
                // Status 777 falls into neither branch, so the action button does nothing for it;
                // a stop refreshes the row on the UI thread.
                if (status == 1 || status == 666) {
                    DownloadEngine.getInstance().removeTask(task, 888);
                    mainActivityOf(DownloadFragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDownloadingAdapter().notifyItemChanged(position);
                        }
                    });
                }
            }
        });
        // Each list page takes its tab title and adapter; its position in pageFragments below must
        // match that tab index.
        downloadingFragment = DownloadListFragment.newInstance(tabTitles[0], downloadingAdapter);
        completedAdapter = new DownloadAdapter(getContext(), completedTasks, new DownloadAdapter.TaskActionListener() {
            @Override
            public void onItemClick(int position) {
                DownloadTask task = getCompletedTasks().get(position);
                if (task.isSelected()) {
                    task.setFinished(!task.isFinished());
                    getCompletedAdapter().notifyItemChanged(position);
                    refreshSelectionBar(DownloadFragment.this);
                } else {
                    showItemMenu(task);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                String taskLog = "DownloadTask -> " + getCompletedTasks().get(position).toString();
                setSelectionMode(!selectionMode);
            }

            @Override
            public void onPlayClick(int position) {
                showPlayMenu(getCompletedTasks().get(position));
            }

            // A torrent opens its info, a media file goes to the play menu, and any other file
            // opens through FileOpener at the joined path, or at the path findFilePath returns
            // when the joined one is missing.
            @Override
            public void onActionClick(int position) {
                DownloadTask task = getCompletedTasks().get(position);
                if (task.isTorrent()) {
                    TorrentHelper.showTorrentInfo(getContext(), task.getUrl(), task.getTorrentPath());
                    return;
                }
                String fileName = task.getName();
                String savePath = task.getSavePath();
                String filePath = savePath + fileName;
                if (FileUtils.isMediaFile(fileName)) {
                    showPlayMenu(task);
                } else if (FileUtils.exists(filePath)) {
                    FileOpener.open(mainActivityOf(DownloadFragment.this), filePath);
                } else {
                    filePath = FileUtils.findFilePath(savePath, fileName);
                    FileOpener.open(mainActivityOf(DownloadFragment.this), filePath);
                }
            }
        });
        completedFragment = DownloadListFragment.newInstance(tabTitles[1], completedAdapter);
        // Pages are added in tab order: downloading, completed, notice.
        pageFragments.add(downloadingFragment);
        pageFragments.add(completedFragment);
        pageFragments.add(new NoticeFragment());
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 1, pageFragments);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * True when no row on the current page has its finished flag unset, so an empty page counts as
     * all selected.
     */
    public final boolean isCurrentAllSelected() {
        List<DownloadTask> tasks = getCurrentTasks();
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isFinished())
                return false;
        }
        return true;
    }

    /**
     * The action row shows only when at least one row is checked, and the toggle label reads 取消全选
     * when every row is checked, else 全选.
     */
    public final void updateSelectionBar() {
        int selectedCount = countSelected();
        selectedCountText.setText(String.format("已选中%s个文件", selectedCount));
        if (selectedCount == 0) {
            selectionActions.setVisibility(View.GONE);
        } else {
            selectionActions.setVisibility(View.VISIBLE);
        }
        if (isCurrentAllSelected()) {
            selectAllText.setText("取消全选");
        } else {
            selectAllText.setText("全选");
        }
    }
}
