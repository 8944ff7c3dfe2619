package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * Share intents: share() offers the app's share text (with the picture when it is a local file)
 * to any app; the WeChat ones send the picture at path straight to WeChat's share screens.
 */
public class ShareUtil {

    /**
     * Falls back to a text-only share when image is null or is not an existing regular file.
     */
    public static void share(Activity activity, String content, String image) {
        File file = image == null ? null : new File(image);
        if (file != null && file.isFile())
            activity.startActivity(IntentUtils.getShareTextImageIntent(content, file));
        else
            activity.startActivity(IntentUtils.getShareTextIntent(content));
    }

    public static void shareToMoments(Context context, String path) {
        shareImageTo(context, path, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static void shareToWechat(Context context, String path) {
        shareImageTo(context, path, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /**
     * The explicit component sends the intent only to this WeChat activity. If WeChat is missing,
     * startActivity throws ActivityNotFoundException and the user gets a toast instead.
     */
    private static void shareImageTo(Context context, String path, String wechatActivity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(new File(path)));
        intent.setComponent(new ComponentName("com.tencent.mm", wechatActivity));
        // NEW_TASK is needed because context may not be an Activity. The read grant lets WeChat
        // open the Uri built for the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("未安装微信");
        }
    }
}
