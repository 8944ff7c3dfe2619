/*
 * Tests screen casting against a StandInTv on the host. One test checks that the cast SDK is set
 * up at app start. One goes from a downloaded video in the full-screen player, through the cast
 * confirm, to choosing a TV, playing and stopping. One checks that with no TV named, or a named
 * one that is silent, the none-found status shows. waitFor advances both real and looper time,
 * because the cast core answers from a worker thread.
 */
package com.pridatra.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.Host;
import com.pridatra.download.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.util.PlayerLauncher;
import tv.StandInTv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastScreenActivityTest {
    private StandInTv tv;

    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @After
    public void stopTv() {
        if (tv != null) {
            tv.stop();
        }
        // The TV property set by the none-found test must not reach later tests.
        System.clearProperty("download.tv");
    }

    @Test
    public void appStartBindsCastSdk() {
        assertTrue(((E4Aapplication) RuntimeEnvironment.getApplication()).isSdkInitialized());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playerCastsDownloadedVideoToChosenTvAndStops() throws Exception {
        tv = new StandInTv("Living room TV");
        tv.start();
        File video = File.createTempFile("movie", ".mp4");
        video.deleteOnExit();
        // 3000 bytes of the value 7, so the check at the end can compare what the TV fetched.
        byte[] content = new byte[3000];
        Arrays.fill(content, (byte) 7);
        Files.write(video.toPath(), content);
        String url = "file://" + video.getAbsolutePath();
        // the device's media player can open the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // A plain activity serves as the context that launches the player.
        Activity downloads = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerLauncher.launchPlayer(downloads, "movie.mp4", url);
        Intent playerIntent = shadowOf(downloads).getNextStartedActivity();
        FullScreenPlayerActivity<?> player = Robolectric.buildActivity(FullScreenPlayerActivity.class, playerIntent).setup().get();
        player.getWindow().getDecorView().findViewById(R.id.cast_btn).performClick();
        Host.run(100);
        // the confirm shows on top of the full-screen player, and a tap on its 确定 reaches it
        TextView ok = player.confirmPopup.getConfirmTextView();
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        // Host.screen reads real pixels, which is why this test uses NATIVE graphics mode.
        assertEquals(Color.WHITE, Host.screen(player).getPixel(at[0] + 2, at[1] + 2));
        long now = SystemClock.uptimeMillis();
        float x = at[0] + ok.getWidth() / 2f, y = at[1] + ok.getHeight() / 2f;
        // The touch goes through the player's dispatchTouchEvent at the button's centre, so it
        // must reach the popup through the window.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.run(100);
        Intent castIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(CastScreenActivity.class.getName(), castIntent.getComponent().getClassName());

        CastScreenActivity cast = Robolectric.buildActivity(CastScreenActivity.class, castIntent).setup().get();
        ListView list = cast.findViewById(R.id.lv_cast_devices);
        waitFor(() -> list.getCount() > 0);
        assertEquals("Living room TV", list.getAdapter().getItem(0));

        // Choosing row 0 plays on the named TV.
        list.performItemClick(null, 0, 0);
        waitFor(() -> tv.fetched() != null);
        assertEquals(url, tv.playUrl());
        // The TV fetched the first 1024 bytes of the file from the URL it was sent.
        assertArrayEquals(Arrays.copyOf(content, 1024), tv.fetched());

        cast.findViewById(R.id.btn_cast_stop).performClick();
        waitFor(() -> tv.commands().contains("stop"));
    }

    @Test
    public void noTvNamedOrNamedTvSilentShowsNoneFound() throws Exception {
        for (String named : new String[]{null, "127.0.0.1:1"}) {
            if (named != null) {
                System.setProperty("download.tv", named);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CastScreenActivity.class).putExtra("url", "file:///x.mp4");
            CastScreenActivity cast = Robolectric.buildActivity(CastScreenActivity.class, intent).setup().get();
            TextView status = cast.findViewById(R.id.tv_cast_status);
            String none = cast.getString(R.string.cast_no_device);
            // The status must become the none-found string, with an empty device list.
            waitFor(() -> none.contentEquals(status.getText()));
            assertEquals(0, ((ListView) cast.findViewById(R.id.lv_cast_devices)).getCount());
        }
    }

    /** Lets real time pass for the cast core's worker and main-looper time for its answers. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms real sleep and 50 ms looper time, about five seconds, stopping
        // once the condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Host.run(50);
        }
        // Fails if the condition never became true.
        assertTrue(done.getAsBoolean());
    }
}
