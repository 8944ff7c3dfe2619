// Stand-in for the com.one.zxing scanner screen (library not served): in place of the camera frame it decodes
// the QR code in the picture named by the system property download.scan.image, with zxing core.
package com.one.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.one.zxing.bean.ZxingConfig;

import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {

    /** Scan callback: a() when no picture can be had (the camera did not open), b(text) with the decoded text. */
    public interface b {
        void a();

        void b(String text);
    }

    private static b callback;

    public static void k(b scanCallback) {
        callback = scanCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        if (config != null) text.setTextColor(config.scanLineColor);
        text.setText("扫描中…");
        setContentView(text);

        String path = System.getProperty("download.scan.image");
        Bitmap picture = null;
        if (path != null) {
            try (FileInputStream in = new FileInputStream(path)) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
            }
        }
        if (picture == null) {
            if (callback != null) callback.a();
            finish();
            return;
        }
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", result));
            if (callback != null) callback.b(result);
        } catch (Exception e) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
