package com.pridatra.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.activity.LaunchActivity;
import com.pridatra.download.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class, before any test builds an activity.
        server.StandInServer.start();
    }

    @Test
    public void launcherOpensMainScreenWithBoundServiceAndRefusedEngine() {
        // Storage and its permission are set before the splash is built, so the app finds them on
        // its first start.
        Host.storage();
        Host.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // The splash must have started MainActivity within 1100 ms of looper time, or next is
        // null.
        Host.run(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        E4Aapplication e4a = (E4Aapplication) app;
        // Polls in 100 ms steps for up to 5 s of looper time and stops as soon as the callback is
        // registered.
        for (int i = 0; i < 50 && !e4a.isCallbackRegistered(); i++) {
            Host.run(100);
        }
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Two pages, with the first one showing.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.bottomNav));
        assertNotNull(e4a.getBinder());
        assertTrue(e4a.isStorageReady());
        // the activation server refuses: the engine shows as not activated
        assertTrue(e4a.isCallbackRegistered());
        assertFalse(e4a.isListLoaded());
    }
}
