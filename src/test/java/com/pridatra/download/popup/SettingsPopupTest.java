/*
 * Drives the home menu's settings popup and its folder chooser, SelectStoragePopup, and checks
 * three things for each control: what it shows, what it writes to the "Config" preferences, and
 * what it changes elsewhere. The effects checked elsewhere are the download service pausing on low
 * battery, the battery-exemption request and the save path that new tasks take. Each test opens
 * MainActivity through the helpers shared from TorrentPopupsTest, which also run the main looper
 * after clicks and wait for the engine callback. Host.endProcess runs after each test so no
 * setting of one test reaches the next test's application.
 */
package com.pridatra.download.popup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;

import app.download.model.DownloadTask;
import app.download.settings.AppSettings;
import app.util.PlayerSelector;

import static com.pridatra.download.popup.TorrentPopupsTest.clickRow;
import static com.pridatra.download.popup.TorrentPopupsTest.find;
import static com.pridatra.download.popup.TorrentPopupsTest.main;
import static com.pridatra.download.popup.TorrentPopupsTest.text;
import static com.pridatra.download.popup.TorrentPopupsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings popup and the download folder (SelectStoragePopup). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsPopupTest {
    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @After
    public void forgetSettings() {
        com.pridatra.download.Host.endProcess();
    }

    /**
     * Reads the same "Config" preferences file the popup writes, so the asserts check the
     * persisted values and not only what the popup displays.
     */
    static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsFromHomeMenuShowAndPersistTheChoices() {
        MainActivity main = main(new Intent());
        main.findViewById(R.id.btn_menu).performClick();
        SettingsPopup settings = find(main, SettingsPopup.class);
        assertEquals("IjkPlayer", text(settings, R.id.current_media));
        assertEquals(AppSettings.getCustomDownloadSavePath(), text(settings, R.id.current_storage));
        // Sizes are formatted in GB with two decimals, as available and then total, from the
        // storage the test application was given.
        assertEquals("可用：2.00GB 总共4.00GB", text(settings, R.id.storage_size));

        assertEquals("3", text(settings, R.id.current_download_count));
        // Starting from 3, the three clicks give 4 and 5, and the third click is refused at the
        // cap, so the count ends at 5.
        for (int i = 0; i < 3; i++) settings.findViewById(R.id.add_count).performClick();
        assertEquals("5", text(settings, R.id.current_download_count)); // at most AppSettings.maxTaskCount
        // From 5, the first four clicks step down to 1 and the fifth is refused.
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.sub_count).performClick();
        assertEquals("1", text(settings, R.id.current_download_count)); // at least 1
        // The default of 0 makes a key that was never written fail the assert, rather than match
        // by chance.
        assertEquals(1, stored().getInt("CurrentDownloadCount", 0));

        int[] switches = {R.id.moblie_network_download, R.id.low_battery_download,
                R.id.download_complete_tinkle_notify, R.id.download_complete_status_bar_notify};
        // These are the states each switch shows on a fresh application, in the order of switches;
        // the click in the loop then flips each one once.
        boolean[] shown = {true, false, true, true};
        for (int i = 0; i < 4; i++) {
            Switch s = settings.findViewById(switches[i]);
            assertEquals(shown[i], s.isChecked());
            s.performClick();
        }
        // Each default is the opposite of the expected value, so a missing key fails. The network
        // and battery switches show the inverse of their stored pause flags: the mobile switch
        // went from on to off and MobileNetworkPause is now true. The two notify switches store
        // what they show.
        assertTrue(stored().getBoolean("MobileNetworkPause", false));
        assertFalse(stored().getBoolean("LowBatteryPause", true));
        assertFalse(stored().getBoolean("DownloadCompleteTinkleNotify", true));
        assertFalse(stored().getBoolean("DownloadCompleteStatusBarNotify", true));

        // the service reads the low-battery switch: a running task keeps running at 10%, then pauses (111)
        DownloadTask task = new DownloadTask();
        // The task goes straight into the downloading fragment's list and not through the engine,
        // so only the service's status change is observed.
        task.setId(99);
        task.setUrl("http://127.0.0.1:1/x.bin");
        task.setName("x.bin");
        task.setStatus(666);
        MainActivity.getCurrentDownloadFragment().getDownloadingTaskList().add(task);
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10);
        main.sendBroadcast(low);
        // Lets the main looper deliver the battery broadcast to the service before the status is
        // read.
        com.pridatra.download.Host.run(10);
        // LowBatteryPause is false at this point, so a level of 10 leaves the status at 666.
        assertEquals(666, task.getStatusCode());
        // A second click turns the low-battery switch back off, which stores LowBatteryPause as
        // true, so the same broadcast now pauses the task.
        settings.findViewById(R.id.low_battery_download).performClick();
        main.sendBroadcast(low);
        com.pridatra.download.Host.run(10);
        assertEquals(111, task.getStatusCode());

        // The app is not exempt here, so the click opens the system request for this package.
        // getNextStartedActivity takes the intent that Robolectric recorded.
        settings.findViewById(R.id.ignore_battery_optimization).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + main.getPackageName(), request.getDataString());
    }

    /** The two player switches show the stored choice when the popup opens again. */
    @Test
    public void playerSwitchesShowTheChosenPlayerOnReopening() {
        MainActivity main = main(new Intent());
        main.findViewById(R.id.btn_menu).performClick();
        SettingsPopup settings = find(main, SettingsPopup.class);
        settings.findViewById(R.id.switch_aplayer).performClick();
        assertEquals(4, PlayerSelector.getPlayerIndex());
        // After dismissing and reopening, the switches come from the stored player index and not
        // from the clicks on the old popup's views.
        settings.dismiss();
        main.findViewById(R.id.btn_menu).performClick();
        settings = find(main, SettingsPopup.class);
        Switch builtIn = settings.findViewById(R.id.switch_dkplayer);
        assertTrue(((Switch) settings.findViewById(R.id.switch_aplayer)).isChecked());
        assertFalse(builtIn.isChecked());
        builtIn.performClick();
        // Turning on the built-in player switch moves the index from 4 to 1, and the next
        // reopening shows the other switch off.
        assertEquals(1, PlayerSelector.getPlayerIndex());
        settings.dismiss();
        main.findViewById(R.id.btn_menu).performClick();
        assertFalse(((Switch) find(main, SettingsPopup.class).findViewById(R.id.switch_aplayer)).isChecked());
    }

    @Test
    public void batteryExemptionCannotBeTurnedOffHere() {
        MainActivity main = main(new Intent());
        // The shadow PowerManager reports the package as already exempt, so the switch opens
        // checked.
        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(main.getPackageName(), true);
        main.findViewById(R.id.btn_menu).performClick();
        Switch exempt = find(main, SettingsPopup.class).findViewById(R.id.ignore_battery_optimization);
        assertTrue(exempt.isChecked());
        exempt.performClick();
        assertTrue(exempt.isChecked());
        assertEquals("请去系统电池管理页面关闭", toast());
        // The refusal starts no activity, so there is no recorded intent left to take.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storageRowSetsTheFolderThatNewTasksUse() {
        MainActivity main = main(new Intent());
        // The films folder is made beside the current download folder, under the same parent, so
        // that moving up one level with "superior" lists both folders.
        File films = new File(new File(AppSettings.getCustomDownloadSavePath()).getParentFile(), "films");
        films.mkdirs();
        main.findViewById(R.id.btn_menu).performClick();
        find(main, SettingsPopup.class).findViewById(R.id.storage).performClick();
        SelectStoragePopup select = find(main, SelectStoragePopup.class);
        assertEquals("当前存储路径：" + AppSettings.getCustomDownloadSavePath(), text(select, R.id.storage_path));
        select.findViewById(R.id.superior).performClick(); // up to the folder holding Download
        int row = 0;
        while (!select.entries.get(row).getName().equals("Download")) row++;
        assertTrue(select.entries.get(row).isCurrentStorage());
        row = 0;
        while (!select.entries.get(row).getName().equals("films")) row++;
        // Tapping the films row enters that folder; select_storage then proposes it, and the
        // confirm popup applies it.
        clickRow(select.recyclerView, row);
        select.findViewById(R.id.select_storage).performClick();
        ConfirmPopupView confirm = find(main, ConfirmPopupView.class);
        confirm.getConfirmTextView().performClick();
        // The stored path gains a trailing "/", and the success toast shows that same string.
        assertEquals(films.getPath() + "/", AppSettings.getCustomDownloadSavePath());
        assertEquals("下载路径更改成功" + films.getPath() + "/", toast());

        // Row 0 of the home menu opens AddLinkPopup. The task added from it must take the new
        // folder as its save path, which ties the setting to later downloads.
        clickRow(main.findViewById(R.id.rv_menu), 0);
        AddLinkPopup add = find(main, AddLinkPopup.class);
        ((EditText) add.findViewById(R.id.link_edt)).setText("http://127.0.0.1:1/film.mp4");
        add.findViewById(R.id.down_btn).performClick();
        List<DownloadTask> tasks = SQLite.select().from(DownloadTask.class).where().queryList();
        assertEquals(films.getPath() + "/", tasks.get(0).getSavePath());
    }

    /** A root has no parent; a folder that cannot be made is refused and the old folder stays. */
    @Test
    public void storageChoiceErrors() {
        MainActivity main = main(new Intent());
        String before = AppSettings.getCustomDownloadSavePath();
        main.findViewById(R.id.btn_menu).performClick();
        find(main, SettingsPopup.class).findViewById(R.id.storage).performClick();
        SelectStoragePopup select = find(main, SelectStoragePopup.class);
        // The root has no parent, so navigating to it is refused with a toast.
        select.navigateTo("/");
        assertEquals("没有上级目录", toast());
        // The chooser moves to a folder that does not exist. The failure only shows on confirm,
        // when that folder cannot be made.
        select.navigateTo("/proc/none/here");
        select.findViewById(R.id.select_storage).performClick();
        find(main, ConfirmPopupView.class).getConfirmTextView().performClick();
        assertEquals("下载路径更改失败", toast());
        // The path is compared with the value read before the popup opened, so the refused choice
        // must leave the setting unchanged.
        assertEquals(before, AppSettings.getCustomDownloadSavePath());
    }
}
