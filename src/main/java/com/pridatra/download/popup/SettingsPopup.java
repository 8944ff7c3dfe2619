/*
 * Bottom sheet that shows and edits download and playback settings. initViews loads each control
 * from AppSettings or PlayerSelector, before or after attaching the shared onCheckedChanged
 * listener that writes switch changes back. onClick opens the storage picker and handles the
 * task-count buttons. Storage text and usage are refreshed by two loops: refreshTask on the
 * main-thread handler, posted in onShow and removed in onDismiss, and a background thread from
 * startRefreshLoop that polls while isShow is true. The two player-kernel switches are kept
 * opposite to each other, and the alternate switch matches saved player index 4.
 */
package com.pridatra.download.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.pridatra.download.R;

import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;
import app.download.settings.AppSettings;
import app.util.FileUtils;
import app.util.PlayerSelector;
import app.util.ToastUtil;

import java.util.List;

public class SettingsPopup extends BottomPopupView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public TextView storagePathText;
    public ProgressBar spaceProgress;
    public TextView spaceText;
    public TextView playerNameText;
    public Switch kernelSwitch;
    public Switch alternateKernelSwitch;
    public TextView downloadCountText;
    public Switch batteryOptimizationSwitch;
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread and can update views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes path and free space and reposts itself every second until onDismiss removes it.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            SettingsPopup.this.storagePathText.setText(AppSettings.getCustomDownloadSavePath());
            SettingsPopup.this.spaceText.setText(
                    "可用：" + FileUtils.formatSize(SDCardUtils.getExternalAvailableSize()) + " 总共"
                            + FileUtils.formatSize(SDCardUtils.getExternalTotalSize()));
            SettingsPopup.this.storagePathText.setText(AppSettings.getCustomDownloadSavePath());
            // Same used-space percentage as in initViews.
            SettingsPopup.this.spaceProgress.setProgress(
                    100 - ((int) ((100 * SDCardUtils.getExternalAvailableSize()) / SDCardUtils.getExternalTotalSize())));
            SettingsPopup.this.handler.postDelayed(this, 1000);
        }
    };


    public SettingsPopup(Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_settings;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        // The thread checks isShow immediately, so if the sheet is not yet shown at this point,
        // the thread ends at once.
        startRefreshLoop();
    }

    @Override
    public void onDismiss() {
        // Removing callbacks stops the handler loop; the thread from startRefreshLoop stops
        // separately once isShow returns false.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The first run is posted one second after showing; onDismiss removes every pending post
        // of refreshTask.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Opens the system prompt to exempt this package, using a "package:" URI. It is called only
     * when isIgnoringBatteryOptimizations is false, which never happens below API 23, so the API
     * 23 action is not sent on older systems.
     */
    public void requestIgnoreBatteryOptimization() {

        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        intent.setData(Uri.parse("package:" + getContext().getPackageName()));

        getContext().startActivity(intent);
    }

    /**
     * Unlike refreshTask, this loop also refreshes the player name; it runs on its own thread and
     * posts each update back to the UI thread.
     */
    public void startRefreshLoop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once a second while isShow holds and posts the view updates through ThreadUtils.runOnUiThread.
                while (SettingsPopup.this.isShow()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SettingsPopup.this.playerNameText.setText(PlayerSelector.getPlayerName());
                            SettingsPopup.this.spaceText.setText("可用："
                                    + FileUtils.formatSize(SDCardUtils.getExternalAvailableSize()) + " 总共"
                                    + FileUtils.formatSize(SDCardUtils.getExternalTotalSize()));
                            SettingsPopup.this.storagePathText.setText(AppSettings.getCustomDownloadSavePath());
                            SettingsPopup.this.spaceProgress.setProgress(
                                    100 - ((int) ((100 * SDCardUtils.getExternalAvailableSize()) / SDCardUtils.getExternalTotalSize())));
                        }
                    });
                    try {
                        // The one-second sleep paces the loop; an interrupt is printed and the
                        // loop keeps running while the sheet is shown.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Switches whose state is set before their listener is attached load without writing anything
     * back. The kernel switch is the one exception, set after its listener.
     */
    public void initViews() {
        this.playerNameText = this.findViewById(R.id.current_media);
        this.playerNameText.setText(PlayerSelector.getPlayerName());
        findViewById(R.id.select_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerSelector.showPlayerDialog(getContext(), new PlayerSelector.PlayerChoiceListener() {
                    @Override
                    public void onSelected(String playerEngineName) {
                        SettingsPopup.this.playerNameText.setText(PlayerSelector.getPlayerName());
                        // Reflects the new choice on the switches. For index 4, unchecking
                        // kernelSwitch runs its listener, which checks the alternate switch; that
                        // switch then saves 4 again.
                        kernelSwitch.setChecked(PlayerSelector.getPlayerIndex() != 4);
                        ToastUtil.show("切换" + playerEngineName + "成功");
                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.show("切换播放内核失败");
                    }
                });
            }
        });
        this.kernelSwitch = this.findViewById(R.id.switch_dkplayer);
        this.alternateKernelSwitch = this.findViewById(R.id.switch_aplayer);
        this.kernelSwitch.setOnCheckedChangeListener(this);
        this.alternateKernelSwitch.setOnCheckedChangeListener(this);
        // Set after the listener is attached, so this call also flips the alternate switch.
        this.kernelSwitch.setChecked(PlayerSelector.getPlayerIndex() != 4);
        findViewById(R.id.storage).setOnClickListener(this);
        this.downloadCountText = this.findViewById(R.id.current_download_count);
        this.downloadCountText.setText("" + AppSettings.getCurrentDownloadCount());
        findViewById(R.id.add_count).setOnClickListener(this);
        findViewById(R.id.sub_count).setOnClickListener(this);
        Switch settingSwitch = this.findViewById(R.id.moblie_network_download);
        // On means downloading continues on mobile data, so the switch shows the inverse of the
        // pause flag.
        settingSwitch.setChecked(!AppSettings.isMobileNetworkPause());
        settingSwitch.setOnCheckedChangeListener(this);
        settingSwitch = this.findViewById(R.id.low_battery_download);
        // Inverted the same way: on means downloads keep running on low battery.
        settingSwitch.setChecked(!AppSettings.isLowBatteryPause());
        settingSwitch.setOnCheckedChangeListener(this);
        settingSwitch = this.findViewById(R.id.download_complete_tinkle_notify);
        settingSwitch.setChecked(AppSettings.isDownloadCompleteTinkleNotify());
        settingSwitch.setOnCheckedChangeListener(this);
        settingSwitch = this.findViewById(R.id.download_complete_status_bar_notify);
        settingSwitch.setChecked(AppSettings.isDownloadCompleteStatusBarNotify());
        settingSwitch.setOnCheckedChangeListener(this);

        this.batteryOptimizationSwitch = this.findViewById(R.id.ignore_battery_optimization);
        this.storagePathText = this.findViewById(R.id.current_storage);
        this.storagePathText.setText(AppSettings.getCustomDownloadSavePath());
        this.spaceText = this.findViewById(R.id.storage_size);
        this.spaceText.setText("可用："
                + FileUtils.formatSize(SDCardUtils.getExternalAvailableSize()) + " 总共"
                + FileUtils.formatSize(SDCardUtils.getExternalTotalSize()));
        this.spaceProgress = this.findViewById(R.id.storage_progress);
        // Used-space percentage: with 30 GB free of 120 GB, 100*30/120 = 25, so progress is 75;
        // the multiply happens before the int cast.
        this.spaceProgress.setProgress(
                100 - ((int) ((100 * SDCardUtils.getExternalAvailableSize()) / SDCardUtils.getExternalTotalSize())));
        this.findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPopup.this.refreshTaskList();
            }
        });
        // Set before its listener is attached, so loading the current state does not fire the
        // toast or the system request.
        this.batteryOptimizationSwitch.setChecked(isIgnoringBatteryOptimizations());
        this.batteryOptimizationSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Below API 23 there is no battery optimization check, so the method reports true.
     */
    public boolean isIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE)).
                    isIgnoringBatteryOptimizations(this.getContext().getPackageName());
        } else return true;
    }

    /**
     * Ignores 0 and anything above AppSettings.maxTaskCount, then saves the count and shows the
     * value read back. For example, at 1 the sub button asks for 0 and nothing changes; at
     * maxTaskCount the add button is ignored.
     */
    public void setDownloadCount(int count) {
        if (count == 0) {
            return;
        }
        if (count > AppSettings.maxTaskCount) {
            return;
        }
        AppSettings.setCurrentDownloadCount(count);
        this.downloadCountText.setText(AppSettings.getCurrentDownloadCount() + "");
    }

    public void refreshTaskList() {
        List<String> storages = SDCardUtils.getMountedSDCardPath();
        for (int i = 0; i < storages.size(); i++) {
        }
        List<SDCardUtils.SDCardInfo> list = SDCardUtils.getSDCardInfo();
        for (int i = 0; i < list.size(); i++) {

        }
    }

    @Override
    public int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.low_battery_download:
                // The switch shows "download on", so the saved pause flag is its inverse.
                AppSettings.setLowBatteryPause(!isChecked);
                return;
            case R.id.download_complete_tinkle_notify:
                AppSettings.setDownloadCompleteTinkleNotify(isChecked);
                return;
            case R.id.download_complete_status_bar_notify:
                AppSettings.setDownloadCompleteStatusBarNotify(isChecked);
                return;
            case R.id.moblie_network_download:
                AppSettings.setMobileNetworkPause(!isChecked);
                return;
            case R.id.switch_dkplayer:
                // Turning kernelSwitch on rewrites the saved index only when it is 4, changing it
                // to 1. Either way the alternate switch is set to the opposite value. Its listener
                // sets this switch back, and the bounce stops because that state no longer
                // changes.
                if (isChecked && PlayerSelector.getPlayerIndex() == 4) {
                    PlayerSelector.savePlayerIndex(1);
                }
                alternateKernelSwitch.setChecked(!isChecked);
                return;
            case R.id.switch_aplayer:
                // Checking saves index 4; unchecking saves nothing and relies on kernelSwitch's
                // branch to replace 4 with 1.
                if (isChecked) {
                    PlayerSelector.savePlayerIndex(4);
                }
                kernelSwitch.setChecked(!isChecked);
                return;
            case R.id.ignore_battery_optimization:
                // The exemption can be requested here but not turned off: if the app is already
                // exempt, the switch is forced back on with a hint toast; otherwise switching on
                // opens the system request.
                if (isIgnoringBatteryOptimizations()) {
                    ToastUtil.show("请去系统电池管理页面关闭");
                    this.batteryOptimizationSwitch.setChecked(true);
                } else {
                    if (isChecked) {
                        requestIgnoreBatteryOptimization();
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storage:
                XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
                // The picker is destroyed on dismiss, cannot be closed by tapping outside, and
                // starts at the saved custom path.
                popupBuilder.isDestroyOnDismiss(true);
                popupBuilder.dismissOnTouchOutside(Boolean.FALSE);
                BasePopupView bottomPopupView = new SelectStoragePopup(getContext(), AppSettings.getCustomDownloadSavePath());
                popupBuilder.asCustom(bottomPopupView);
                bottomPopupView.show();
                return;
            case R.id.add_count:
                // Changes the count by one, limited by the range rules in setDownloadCount.
                setDownloadCount(AppSettings.getCurrentDownloadCount() + 1);
                return;
            case R.id.sub_count:
                setDownloadCount(AppSettings.getCurrentDownloadCount() - 1);
                return;
            default:
                return;
        }
    }
}
