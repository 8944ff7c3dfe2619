/*
 * Checks the home page's scan tile from tap to result. The tap goes through AndPermission's
 * BridgeActivity for the camera permission, then CaptureActivity is started for result 111 and
 * reads the PNG named by the system property download.scan.image. codePicture writes that PNG with
 * the app's own QrEncoder, startAndTapScan and tapScanTile drive the home menu, answerPermissions
 * and answerBridge play the user's answer, and openScanner builds the capture screen. A magnet
 * code must open AddLinkPopup with the link and play the beep, other text or no picture must give
 * the app's toast, and a refusal must open the app's settings page.
 */
package app.download.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.one.zxing.android.CaptureActivity;
import com.pridatra.download.adapter.HomeAdapter;
import com.pridatra.download.entity.HomeEntity;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.pridatra.download.popup.AddLinkPopup;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.qrcode.core.encoder.QrEncoder;
import app.util.IntentHelper;

import static com.pridatra.download.popup.TorrentPopupsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tile "扫描下载" asks for the camera through AndPermission and scans a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {
    /**
     * A magnet link with a 40-character hash and a display name; the popup's link field must hold
     * exactly this text.
     */
    static final String MAGNET = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=demo";

    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    /** The test's process ends: no picture, and the download list's storage monitor (it loops for the life of the process) stops. */
    @After
    @SuppressWarnings("deprecation")
    public void endProcess() {
        System.clearProperty("download.scan.image");
        com.pridatra.download.Host.endProcess();
    }

    @Test
    public void magnetCodeOpensAddLinkPopupWithBeep() throws Exception {
        IntentHelper.setBeepSound(null); // a fresh process has no sound pool yet
        codePicture(MAGNET);
        MainActivity main = startAndTapScan();
        answerPermissions(main, true);
        Activity capture = openScanner(main);
        // Once it has read the code, the capture screen must finish itself, handing the result
        // back to main.
        assertTrue(capture.isFinishing());
        AddLinkPopup popup = find(main, AddLinkPopup.class);
        assertNotNull(popup);
        assertTrue(popup.isShow());
        assertEquals(MAGNET, popup.linkEditText.getText().toString());
        // The beep player's shadow records which raw resource was played, so this checks that the
        // beep resource sounded.
        assertTrue(shadowOf(IntentHelper.getBeepSound()).wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void plainTextCodeOrNoPictureShowsTheAppsMessage() throws Exception {
        codePicture("hello world");
        MainActivity main = startAndTapScan();
        answerPermissions(main, true);
        openScanner(main);
        Host.run(100);
        // Text that is not a link gives a toast naming that text and opens no AddLinkPopup.
        assertEquals("无效链接：hello world", ShadowToast.getTextOfLatestToast());
        assertNull(find(main, AddLinkPopup.class));

        // no picture to scan: the camera "did not open"
        System.clearProperty("download.scan.image");
        // A second tap on the same screen; openScanner copes whether or not AndPermission asks
        // again.
        tapScanTile(main);
        openScanner(main);
        Host.run(100);
        // With the property cleared there is no picture, and the app reports this with its
        // open_camera_fail string.
        assertEquals(main.getString(R.string.open_camera_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionOpensAppSettings() throws Exception {
        codePicture(MAGNET);
        MainActivity main = startAndTapScan();
        answerPermissions(main, false);
        // On refusal the next start must be the system's details page for this package.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + main.getPackageName(), next.getDataString());
        assertEquals("没有权限无法扫描呦", ShadowToast.getTextOfLatestToast());
    }

    /** Writes a PNG of the code the app's own encoder makes for text, and names it as the scanner's picture. */
    private static void codePicture(String text) throws Exception {
        // The app's file icon goes in as the logo of a 400x400 code.
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_file);
        Bitmap code = QrEncoder.createQrCode(text, 400, 400, logo);
        // A temporary file holds the picture; only its path is handed over, through the property.
        File png = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("download.scan.image", png.getPath());
    }

    /** Starts the main screen (its home page shows first) and taps the scan tile. */
    private static MainActivity startAndTapScan() {
        Host.storage();
        Host.grantStorage();
        // setup() takes the activity to the resumed state; Host.run(500) lets the home page and
        // its tile list appear before the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        tapScanTile(main);
        return main;
    }

    private static void tapScanTile(MainActivity main) {
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // The third tile must be the scan tile, so a reordered menu fails here rather than tapping
        // the wrong tile.
        assertEquals("扫描下载", ((HomeEntity) ((HomeAdapter) menu.getAdapter()).getItem(2)).getTitle());
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.run(100);
    }

    /** AndPermission's own flow: its bridge screen asks, the user answers, the bridge reports back. */
    private static void answerPermissions(Activity from, boolean grant) throws Exception {
        Intent ask = null;
        // Polls up to 100 times, a 20 ms sleep plus Host.run(10) each, until the bridge screen's
        // start is recorded.
        for (int i = 0; i < 100 && ask == null; i++) {
            Thread.sleep(20);
            Host.run(10);
            ask = shadowOf(from).getNextStartedActivity();
        }
        // The same start is also queued as a for-result start; taking it off keeps it out of the
        // queue that openScanner reads.
        shadowOf(from).getNextStartedActivityForResult();
        answerBridge(ask, grant);
    }

    private static void answerBridge(Intent ask, boolean grant) throws Exception {
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        // The bridge screen is built from the captured intent; on setup it requests the
        // permissions, which the shadow records.
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        shadowOf(bridge).getNextStartedActivityForResult(); // the system's question, which the user answers
        Application app = RuntimeEnvironment.getApplication();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the refusal
        // branch has to fill it.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // The application's permission state is changed to match the reported answer, so a
            // later check agrees with it.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Hands the user's answer to the bridge as the system would.
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // AndPermission checks again on a background task, then answers on the main thread
        for (int i = 0; i < 50; i++) {
            // Fifty rounds give about one second of sleeping for AndPermission's answer to reach
            // the main thread.
            Thread.sleep(20);
            Host.run(10);
        }
    }

    /** Follows startScan into the scanner stand-in (started for result 111) and lets it read its picture. */
    private static Activity openScanner(MainActivity main) throws Exception {
        ShadowActivity.IntentForResult started = null;
        // Each pass takes the next for-result start; a BridgeActivity start is answered with a
        // grant and dropped, so the loop ends on another activity or after 100 passes.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            Host.run(10);
            started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null && BridgeActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                // The bridge's plain start is dropped as well, so the started-activity queue stays
                // in step.
                shadowOf(main).getNextStartedActivity();
                answerBridge(started.intent, true); // AndPermission may ask again; the user grants again
                started = null;
            }
        }
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(111, started.requestCode);
        // The zxingConfig extra must be present; its contents are not checked.
        assertNotNull(started.intent.getSerializableExtra("zxingConfig"));
        // Building CaptureActivity from the same intent runs it; Host.run then gives it time to
        // read the picture.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Host.run(100);
        return capture;
    }
}
