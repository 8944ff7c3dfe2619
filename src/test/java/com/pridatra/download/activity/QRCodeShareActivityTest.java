/*
 * Robolectric tests of the QR share screen, run with native graphics so that bitmaps hold real
 * pixels ZXing can read. The first test goes from a download task's menu to QRCodeShareActivity,
 * decodes the shown code back to the magnet link, saves it to the album through Album, and checks
 * that three share intents point at one PNG. The second test checks that links of other schemes
 * get a code of their own text. Album registers output streams with ShadowContentResolver so the
 * saved image lands on disk, and decode turns any bitmap back into its QR text.
 */
package com.pridatra.download.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridatra.download.Host;
import com.pridatra.download.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import app.download.fragment.DownloadFragment;
import app.download.fragment.ItemMenuListener;
import app.download.model.DownloadTask;
import app.download.settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task's menu "二维码分享" opens the share screen; its code reads back to the link; save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeShareActivityTest {
    /**
     * Forty hex digits in info-hash form. The first test expects the share PNG to be named HASH +
     * ".png".
     */
    static final String HASH = "0123456789abcdef0123456789abcdef01234567";
    static final String MAGNET = "magnet:?xt=urn:btih:" + HASH + "&dn=demo";

    @BeforeClass
    public static void servers() throws Exception {
        // Started once, before any test of this class runs.
        server.StandInServer.start();
    }

    /** The test's process ends: the download list's storage monitor (it loops for the life of the process) stops. */
    @After
    @SuppressWarnings("deprecation")
    public void endProcess() {
        com.pridatra.download.Host.endProcess();
    }

    @Test
    public void shareScreenShowsLinkCodeSavesAndShares() throws Exception {
        // Storage is prepared and granted before MainActivity is built. The second test skips
        // MainActivity and needs neither.
        Host.storage();
        Host.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        // The task exists only in memory, with just a name and a url. Those are the title the
        // screen shows and the link it encodes.
        DownloadTask task = new DownloadTask();
        task.setName("demo.mp4");
        task.setUrl(MAGNET);
        // The listener is called directly with a null view, the menu label and 2, instead of
        // through a shown menu.
        new ItemMenuListener(MainActivity.getCurrentDownloadFragment(), task).onClick(null, "二维码分享", 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeShareActivity.class.getName(), open.getComponent().getClassName());

        QRCodeShareActivity share = Robolectric.buildActivity(QRCodeShareActivity.class, open).setup().get();
        Host.run(100);
        assertEquals("demo.mp4", ((TextView) share.findViewById(R.id.title)).getText().toString());
        // The cast needs the image's drawable to be a BitmapDrawable. Its bitmap must decode to
        // exactly MAGNET, so nothing of the link is lost.
        Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        assertEquals(MAGNET, decode(code));

        // "save" puts the picture of the share view in the album (the system's media store)
        Album album = new Album();
        // Inserts under the media store authority now reach Album instead of Robolectric's own
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, album);
        share.findViewById(R.id.save).performClick();
        Host.run(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // There was one insert, and the file it named holds a readable code of the link.
        assertEquals(1, album.files.size());
        assertEquals(MAGNET, decode(BitmapFactory.decodeStream(new FileInputStream(album.files.get(0)))));

        // each share writes the picture once under the share folder and hands it on
        File png = new File(AppSettings.shareDir, HASH + ".png");
        // filePath is already the hash-named path in shareDir before any share is clicked. The
        // file itself is read only after the first click.
        assertEquals(png.getPath(), share.filePath);
        share.findViewById(R.id.other).performClick();
        assertEquals(MAGNET, decode(BitmapFactory.decodeStream(new FileInputStream(png))));
        Intent other = shadowOf(share).getNextStartedActivity();
        // The general share goes through a chooser, so its send intent sits inside EXTRA_INTENT.
        // The other two intents name their target activity directly.
        assertEquals(Intent.ACTION_CHOOSER, other.getAction());
        assertPicture(other.getParcelableExtra(Intent.EXTRA_INTENT), png);
        share.findViewById(R.id.moments).performClick();
        Intent moments = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertPicture(moments, png);
        share.findViewById(R.id.wx).performClick();
        Intent wx = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wx.getComponent().getClassName());
        assertPicture(wx, png);
    }

    @Test
    public void linksWithoutHashShareTheirOwnCode() throws Exception {
        // None of these links carries a btih hash. The PNG at each filePath must decode to the
        // link itself, including the | separators of the ed2k link.
        for (String link : new String[]{"http://example.com/a.mp4", "ftp://example.com/b.mp4",
                "ed2k://|file|notes.pdf|734003|66E5BEB0C1D2E3F4A5B6C7D8E9F00112|/"}) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), QRCodeShareActivity.class)
                    .putExtra("title", "a task").putExtra("link", link);
            // The screen is opened with title and link extras directly, without MainActivity or
            // any storage setup.
            QRCodeShareActivity share = Robolectric.buildActivity(QRCodeShareActivity.class, open).setup().get();
            share.findViewById(R.id.other).performClick();
            assertEquals(link, decode(BitmapFactory.decodeStream(new FileInputStream(share.filePath))));
        }
    }

    /**
     * The system's media store, as far as saving to the album needs it (Robolectric's own refuses the
     * type "image/*" that utilcode gives and the real one takes): each row is a file under external storage.
     */
    static final class Album extends ContentProvider {
        /**
         * Files in insert order. The id appended to the row uri is the 1-based count, so the first
         * insert gets id 1.
         */
        final List<File> files = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The target is external storage plus the RELATIVE_PATH and DISPLAY_NAME that the
            // saver supplies. A missing value would appear as "null" in the path.
            File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            files.add(file);
            Uri row = ContentUris.withAppendedId(uri, files.size());
            // The row's output stream opens the file only when requested, creating its folders
            // first. An IOException is rethrown unchecked because a Supplier cannot throw checked
            // exceptions.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                file.getParentFile().mkdirs();
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row changed whatever the arguments.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // query, getType and delete return null or 0; only insert and update take part here.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A share intent carries the picture: its stream names the saved PNG. */
    private static void assertPicture(Intent send, File png) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Both files are made absolute, so a relative png path still matches the file that
        // UriUtils resolves from the stream uri.
        assertEquals(png.getAbsoluteFile(), UriUtils.uri2File(stream).getAbsoluteFile());
    }

    /**
     * Copies every ARGB pixel row by row, with the stride equal to the width, into one array. For
     * example, a 300 by 300 bitmap gives 90000 entries. The pixels are binarized with
     * HybridBinarizer and decoded as a QR code; QRCodeReader throws if it finds none, which fails
     * the test.
     */
    private static String decode(Bitmap picture) throws Exception {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
