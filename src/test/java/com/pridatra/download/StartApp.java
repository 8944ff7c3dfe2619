package com.pridatra.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher under Robolectric, lets it run and saves the screen as a PNG (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) throws Exception {
        // A missing or empty first argument falls back to screen.png.
        String png = args.length > 0 && !args[0].isEmpty() ? args[0] : "screen.png";
        // JUnitCore creates the test instance itself, so the path reaches the test through a
        // system property.
        System.setProperty("start.png", png);
        server.StandInServer.start();
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "saved " + new File(png).getAbsolutePath() : "start failed");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.storage();
        Host.grantStorage();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken by reflection from the launch intent, so whatever activity the
        // manifest's launcher names is started.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // There are 30 steps of 100 ms. After each step, an activity started by the current one
        // replaces it, so a chain such as splash then main is followed.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(c, next).setup().get();
            }
        }
        // Runs whatever tasks are due now before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Host.screen(activity);
        // Uses the same default as main, so a plain JUnit run writes screen.png.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
