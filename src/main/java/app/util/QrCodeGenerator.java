/*
 * Builds a QR code bitmap of the given size for a string, with a logo taken from a drawable
 * resource.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import app.qrcode.core.encoder.QrEncoder;

public class QrCodeGenerator {
    public static Bitmap createQrBitmap(Context context, String url, int widthPix, int heightPix, int resId) {
        // Empty or null input shows a toast and returns null, so callers must handle null.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "请输入要生成二维码图片的字符串", Toast.LENGTH_SHORT).show();
            return null;
        }
        Bitmap logoBm = BitmapFactory.decodeResource(context.getResources(), resId);
        return QrEncoder.createQrCode(url, widthPix, heightPix, logoBm);
    }
}
