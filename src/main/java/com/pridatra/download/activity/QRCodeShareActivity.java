/*
 * Shows a QR code for a link passed in the intent, with its title, and lets the user share a
 * snapshot of the share view. launch puts the "title" and "link" extras; onCreate sets up the
 * views and QR image, then derives a PNG file name from MagnetUtil.extractHash of the link under
 * AppSettings.shareDir. Each share button calls handleShareAction, which captures the share view,
 * writes it to that file if it is not there yet, and then shares it, saves it to the album, or
 * opens a system share.
 */
package com.pridatra.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;

import app.download.settings.AppSettings;
import app.util.FileUtils;
import app.util.MagnetUtil;
import app.util.QrCodeGenerator;
import app.util.ShareUtil;
import app.util.StatusBarUtil;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.IntentUtils;

public class QRCodeShareActivity extends BaseActivity {

    /**
     * The hash of the link plus ".png", so the same link always maps to the same cached file.
     */
    public String fileName;

    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_share);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);

        initViews();

        // Set after initViews, but filePath is only read from click handlers, which run after
        // onCreate returns.
        fileName = MagnetUtil.extractHash(getIntent().getStringExtra("link")) + ".png";
        filePath = AppSettings.shareDir + fileName;
    }

    public static void launch(Context context, String title, String link) {
        Intent intent = new Intent(context, QRCodeShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("link", link);
        context.startActivity(intent);
    }

    public final void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareAction(0);
            }
        });
        findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareAction(1);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareAction(2);
            }
        });
        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareAction(3);
            }
        });

        TextView info = findViewById(R.id.info);
        // The app name is placed into the %s of the text.
        info.setText(String.format("扫一扫下载%sApp解析资源", getString(R.string.app_name)));

        TextView title = findViewById(R.id.title);
        ImageView ivQrCode = findViewById(R.id.ivQrCode);

        title.setText(getIntent().getStringExtra("title"));

        // A 400 by 400 bitmap encoding the link extra.
        Bitmap bitmap = QrCodeGenerator.createQrBitmap(this,
                getIntent().getStringExtra("link"),
                400,
                400,
                R.drawable.ic_file);

        // On failure the title stays set but the image is left empty.
        if (bitmap == null) {
            showToast("生成二维码失败，请重试");
            return;
        }

        ivQrCode.setImageBitmap(bitmap);
    }

    /**
     * Must run after layout: createBitmap throws for a zero width or height.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);//创建一个和控件一样大的null bitmap
        view.draw(new Canvas(bitmap));//使用bitmap实例化画布，让view将要发生的事情都发生在bitmap这个“画布”上
        return bitmap;
    }

    /**
     * Action 0 shares to moments, 1 to WeChat, 2 saves to the album, and 3 opens the intent from
     * IntentUtils.getShareTextImageIntent with an empty text.
     */
    public final void handleShareAction(int action) {
        // The capture includes whatever share_view holds on screen at tap time.
        Bitmap bitmap = captureView(findViewById(R.id.share_view));
        if (bitmap == null) {
            showToast("二维码保存失败，请重试");
        }

        // every action except saving to the album shares the cached file, written once
        if (action != 2 && !FileUtils.isFileExists(filePath)) {
            // A failed write stops the action before anything is shared.
            if (!ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.PNG)) {
                showToast("二维码保存失败，请重试");
                return;
            }
        }
        switch (action) {
            case 0:
                ShareUtil.shareToMoments(this, filePath);
                break;
            case 1:
                ShareUtil.shareToWechat(this, filePath);
                break;
            case 2:
                try {
                    // The album copy comes from the bitmap, not from the cached file.
                    ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG);
                    showToast("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("保存失败，请重试");
                }
                break;
            case 3:
                try {
                    // Shares the cached file with an empty text; any exception is only logged.
                    startActivity(IntentUtils.getShareTextImageIntent("", filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
