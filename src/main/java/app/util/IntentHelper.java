/*
 * Starts QR scanning from an Activity. It asks for camera and storage permission through
 * AndPermission. On grant, it creates the shared beep SoundPool once, registers a callback object
 * with CaptureActivity, and launches CaptureActivity for a result with a ZxingConfig. In that
 * callback, scanned text that starts with a supported download scheme plays the beep and opens
 * AddLinkPopup with the text, and any other text shows a toast. On denial, it opens this app's
 * system settings page.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.pridatra.download.R;
import com.lxj.xpopup.core.BasePopupView;
import com.one.zxing.android.CaptureActivity;
import com.pridatra.download.popup.AddLinkPopup;
import com.one.zxing.bean.ZxingConfig;
import com.lxj.xpopup.XPopup;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

public class IntentHelper {

    /**
     * Static, so one SoundPool and its loaded sound id serve every scan after the first granted
     * one.
     */
    public static SoundPool beepSound;
    public static int beepSoundId;

    public static SoundPool getBeepSound() {
        return beepSound;
    }

    public static SoundPool setBeepSound(SoundPool beepSound) {
        IntentHelper.beepSound = beepSound;
        return IntentHelper.beepSound;
    }

    public static int getBeepSoundId() {
        return beepSoundId;
    }

    public static int setBeepSoundId(int beepSoundId) {
        IntentHelper.beepSoundId = beepSoundId;
        return IntentHelper.beepSoundId;
    }

    /**
     * Request code passed to startActivityForResult; the activity's result handling must match
     * this value.
     */
    public static int scanRequestCode = 111;

    public static int getScanRequestCode() {
        return scanRequestCode;
    }

    // 申请相机和存储权限，通过后打开扫码界面，拒绝则跳转到应用设置页
    public static void startScan(Activity activity) {
        PermissionRequest request = AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Created only once: a pool limited to one stream on the music stream, holding the
                // raw beep sound whose load id is kept for play.
                if (getBeepSound() == null) {
                    setBeepSound(new SoundPool(1, AudioManager.STREAM_MUSIC, 0));
                    setBeepSoundId(getBeepSound().load(activity, R.raw.beep, 1));
                }
                Intent intent = new Intent(activity, CaptureActivity.class);

                // Registered before the activity is started; method a only toasts the camera
                // failure string, and method b checks the scanned text.
                CaptureActivity.k(new CaptureActivity.b() {
                    @Override
                    public void a() {
                        ToastUtil.show(activity.getString(R.string.open_camera_fail));
                    }


                    @Override
                    public void b(String content) {
                        if (content.startsWith("magnet") || content.startsWith("thunder://")
                                || content.startsWith("ed2k://") || content.startsWith("ftp://")
                                || content.startsWith("http://") || content.startsWith("https://")) {
                            // Full volume on both channels, priority 0, no loop, normal rate.
                            getBeepSound().play(getBeepSoundId(), 1.0f, 1.0f, 0, 0, 1.0f);

                            // The builder's destroy-on-dismiss and auto-keyboard options are
                            // attached through asCustom before the popup is shown.
                            XPopup.Builder builder = new XPopup.Builder(activity);
                            builder.isDestroyOnDismiss(true);
                            builder.autoOpenSoftInput(Boolean.TRUE);
                            BasePopupView popupView = new AddLinkPopup(activity, content);
                            builder.asCustom(popupView);
                            popupView.show();
                        } else {
                            ToastUtil.show("无效链接：" + content);
                        }
                    }
                });
                // Passed in the intent under the "zxingConfig" key; the colors are resource ids.
                ZxingConfig config = new ZxingConfig(activity);
                config.setPlayBeep(true);//是否播放提示音
                config.setReactColor(R.color.colorAccent);
                config.setScanLineColor(R.color.colorAccent);//扫描线的颜色
                config.setFullScreenScan(false);//是否全屏扫描
                intent.putExtra("zxingConfig", config);
                activity.startActivityForResult(intent, getScanRequestCode());
            }
        });
        request.onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Sends the user to this app's details settings page so permissions can be granted
                // by hand, and warns that scanning needs them.
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                Toast.makeText(activity, "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
            }
        });
        // Nothing is requested until start; the grant or deny action runs later.
        request.start();

    }

}
