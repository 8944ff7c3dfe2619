/*
 * Checks how the download service reacts to battery and connectivity broadcasts sent through the
 * application, and how the engine reacts to a config reply that is not JSON. Tasks are seeded,
 * shown and started through the helpers of DownloadListTest. Those helpers also serve HTTP content
 * and poll conditions with a time limit. Host.endProcess after each test leaves no state to the
 * next one.
 */
package com.pridatra.download.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.e4a.runtime.android.E4Aapplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.download.DownloadEngine;
import app.download.fragment.DownloadFragment;
import app.download.fragment.DownloadListFragment;
import app.download.fragment.DownloadListTest;
import app.download.model.DownloadTask;
import app.download.settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @After
    public void tearDown() {
        com.pridatra.download.Host.endProcess();
    }

    static void battery(int level) {
        // Only EXTRA_LEVEL is sent. Running the looper afterwards lets the service's receiver
        // handle the broadcast before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        DownloadListTest.run(100);
    }

    static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        // Changing the shadow's active network does not notify anyone, so the connectivity
        // broadcast is sent by hand afterwards.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DownloadListTest.run(100);
    }

    /** Low battery pauses running tasks with 111 and mobile network with 222; recovery resumes exactly those, and a start is refused while the battery is low. */
    @Test
    public void lowBatteryAndMobileNetworkPauseRunningTasksAndRecoveryResumesThem() throws Exception {
        // Each file is 3,000,000 bytes, large enough that the two started tasks are still running
        // when the battery drops.
        HttpServer http = DownloadListTest.serve("/", DownloadListTest.bytes(3_000_000), 200);
        try {
            DownloadListTest.prepare();
            for (String name : new String[]{"a.bin", "b.bin", "c.bin"}) DownloadListTest.seed(DownloadListTest.base(http) + "/" + name, name, 0);
            DownloadListTest.startMain();
            // Pausing on mobile data must be switched on before the network change, or the change
            // would leave the tasks running.
            AppSettings.setMobileNetworkPause(true);
            DownloadListFragment page = DownloadFragment.downloadingFragment;
            List<DownloadTask> tasks = DownloadFragment.downloadingTasks;
            DownloadListTest.row(page, 0).action.performClick();
            DownloadListTest.row(page, 1).action.performClick();
            DownloadListTest.waitFor(() -> tasks.get(0).getStatusCode() == 1 && tasks.get(1).getStatusCode() == 1, 10000);

            battery(15);
            assertEquals(111, tasks.get(0).getStatusCode());
            assertEquals(111, tasks.get(1).getStatusCode());
            // Task 2 was never started, so the low-battery pause leaves it at 0.
            assertEquals(0, tasks.get(2).getStatusCode());
            DownloadListTest.row(page, 2).action.performClick();
            DownloadListTest.run(100);
            // While the battery is low, starting a task is refused with a toast and its status
            // stays 0.
            assertEquals(AppSettings.lowBatteryPauseMessage, ShadowToast.getTextOfLatestToast());
            assertEquals(0, tasks.get(2).getStatusCode());

            battery(80);
            DownloadListTest.waitFor(() -> tasks.get(0).getStatusCode() == 1 && tasks.get(1).getStatusCode() == 1, 10000);
            // Recovery resumes only the tasks it paused, so the never-started task stays at 0.
            assertEquals(0, tasks.get(2).getStatusCode());

            network(ConnectivityManager.TYPE_MOBILE);
            assertEquals(222, tasks.get(0).getStatusCode());
            assertEquals(222, tasks.get(1).getStatusCode());
            assertEquals(0, tasks.get(2).getStatusCode());
            // A good battery level does not resume tasks paused for the network; only the return
            // to Wi-Fi does.
            battery(80); // the battery is fine, but the network still holds them
            assertEquals(222, tasks.get(0).getStatusCode());

            network(ConnectivityManager.TYPE_WIFI);
            DownloadListTest.waitFor(() -> tasks.get(0).getStatusCode() == 1 && tasks.get(1).getStatusCode() == 1, 10000);
            assertEquals(0, tasks.get(2).getStatusCode());
            // Both running tasks are removed before the finally block stops the server.
            DownloadEngine.getInstance().removeTask(tasks.get(0), 888);
            DownloadEngine.getInstance().removeTask(tasks.get(1), 888);
        } finally {
            http.stop(0);
        }
    }

    /** The engine's config answered with a page that is not JSON: the engine shows as not activated. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void configAnswerThatIsNotJsonLeavesTheEngineNotActivated() throws Exception {
        HttpServer http = DownloadListTest.serve("/", "<html>busy</html>".getBytes(), 0);
        // The current server property is saved so the finally block can restore it for later
        // tests.
        String server = System.getProperty("download.server");
        try {
            System.setProperty("download.server", DownloadListTest.base(http));
            DownloadListTest.startMain();
            // The callback registers even though the reply could not be parsed, so the wait ends;
            // the list is then left unloaded.
            DownloadListTest.waitFor(() -> E4Aapplication.getInstance().isCallbackRegistered(), 10000);
            assertFalse(E4Aapplication.getInstance().isListLoaded());
        } finally {
            System.setProperty("download.server", server);
            http.stop(0);
        }
    }
}
