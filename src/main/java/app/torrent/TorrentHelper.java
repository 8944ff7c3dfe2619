/*
 * Helpers for local .torrent files: they turn a picked Uri into a readable path, check that the
 * file yields an info hash, read its name, files and sizes through ThunderDecoder, and show a
 * details popup. downloadTorrent instead fetches a .torrent for a magnet through
 * DownloadTaskManager into AppSettings.torrentDir. Every info getter decodes the file again on
 * each call, so getPlayablePath decodes it three times.
 */
package app.torrent;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pridatra.download.popup.TorrentInfoPopup;

import app.download.settings.AppSettings;

import app.util.FileUtils;
import app.util.MagnetUtil;
import app.util.ToastUtil;
import app.util.UriUtils;

import com.lxj.xpopup.XPopup;

import torrent.decoder.ThunderDecoder;
import torrent.decoder.model.TorrentFile;
import torrent.decoder.model.TorrentInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class TorrentHelper {
    public static String TAG = "TorrentHelper";
    public static String getTag() {
        return TAG;
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. File.length()
     * is 0 for a missing file, so a missing path is reported by the empty-file check. A file that
     * yields a null or empty info hash is rejected last.
     */
    public static boolean isValidTorrent(String torrentPath) {
        File file = new File(torrentPath);
        if (file.length() == 0) {
            ToastUtil.show("打开种子失败，错误：空种子文件");
            return false;
        }
        if (!FileUtils.exists(torrentPath)) {
            ToastUtil.show("打开种子失败，错误：种子文件不存在");
            return false;
        }
        String encodedHash = ThunderDecoder.getInfoHash(torrentPath);
        if (encodedHash == null || encodedHash.equals("")) {
            ToastUtil.show("打开种子失败，错误：无效的种子文件");
            return false;
        }
        return true;
    }
    /**
     * 将Uri指向的文件复制到指定的真实文件中
     */
    public static void copyUriToFile(Context context, Uri uri, File file) {
        try {
            ContentResolver resolver = context.getContentResolver();
            InputStream in = resolver.openInputStream(uri);
            if (in != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                copyStream(in, fileOutputStream);
                in.close();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies through 2048-byte buffers and returns the total of all reads; a 5000-byte input
     * returns 5000. Both passed streams are closed through their buffered wrappers, even after an
     * error.
     */
    public static int copyStream(InputStream input, OutputStream output) {
        final int BUFFER_SIZE = 2048;
        byte[] buf = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buf, 0, BUFFER_SIZE)) != -1) {
                out.write(buf, 0, n);
                count += n;
            }
            out.flush();
        } catch (Throwable e) {
            // 出错时返回已复制的字节数
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

    public static void downloadTorrent(String magnet) {
        // The task is stored under the magnet as its url, and the file is named by the hash
        // MagnetUtil.extractHash takes from the magnet.
        DownloadTaskManager.startDownload(magnet, AppSettings.torrentDir,MagnetUtil.extractHash(magnet)+".torrent", new DownloadTaskManager.DownloadListener() {
            @Override
            public void onSuccess(long taskId, String torrentPath) {
                getTag();
                String message = "downTorrent succeed taskId -> " + taskId + " magnet -> " + magnet + " torrentPath -> " + torrentPath;
            }

            @Override
            public void onFailure(long taskId, int errorCode) {
                getTag();
                String message = "downTorrent failed taskId " + taskId + " " + magnet;
            }
        });
    }

    /**
     * 获取Uri中的文件名
     */
    public static String getFileNameFromUri(Uri uri) {
        // Returns the text after the last '/', so /docs/a.torrent gives a.torrent, or null when
        // the path has no slash.
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        int i = path.lastIndexOf('/');
        if (i != -1) {
            path = path.substring(i + 1);
            return path;
        }
        return null;
    }

    /**
     * 复制Uri指向的文件，并返回file目录下文件的路径
     */
    public static String copyUriToLocal(Context context, Uri uri) {
        File filesDir = context.getFilesDir();
        String fileName = getFileNameFromUri(uri);
        String dirInfo = "filesDir " + filesDir;
        String nameInfo = "fileName " + fileName;
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The canonical check keeps the copy inside filesDir: a name such as .. resolves to the
        // parent of filesDir and is refused. The path is returned even if the copy itself failed.
        File file = new File(filesDir + File.separator + fileName);
        try {
            if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        copyUriToFile(context, uri, file);
        return file.getAbsolutePath();
    }

    //Total files
    public static int getFileCount(String torrentPath) {
        return ThunderDecoder.decode(torrentPath).fileCount;
    }

    //Total size
    public static long getTotalSize(String torrentPath) {
        long totalSize = 0;
        List<TorrentFile> list = ThunderDecoder.decode(torrentPath).files;
        for (TorrentFile file : list) {
            totalSize += file.size;
        }
        return totalSize;
    }

    public static String getPlayablePath(String torrentPath) {
        //多文件 torrent
        if (getFileCount(torrentPath) > 1) {
            if (isMultiFile(torrentPath)) {
                return getTorrentName(torrentPath);
            }
        }
        return getFirstFilePath(torrentPath);
    }

    /** The magnet link of a local .torrent file, which is the url its tasks are stored under. */
    public static String getMagnetLink(String torrentPath) {
        return "magnet:?xt=urn:btih:" + ThunderDecoder.getInfoHash(torrentPath);
    }

    public static String getTorrentName(String torrentPath) {
        return ThunderDecoder.decode(torrentPath).name;
    }

    public static String resolveUriPath(Context context, Uri uri) {
        Uri fileUri = uri;
        // On Android 7.0 and later, content Uris are copied into the app's files directory and
        // that copy's path is returned; older versions map them to a real path through UriUtils. A
        // Uri without a scheme makes the string switch throw NullPointerException. Other schemes
        // fall through to the Uri's own path.
        switch (uri.getScheme()) {
            case "content":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return copyUriToLocal(context, uri);
                } else {
                    String realPath = UriUtils.getRealPath(context, uri);
                    fileUri = Uri.fromFile(new File(realPath));
                }
                break;
            case "file":
                return fileUri.getPath();
        }
        return fileUri.getPath();
    }

    public static String getFirstFilePath(String torrentPath) {
        TorrentInfo torrentInfo = ThunderDecoder.decode(torrentPath);
        // A torrent with no files yields an empty string instead of calling get(0).
        if (torrentInfo.fileCount == 0) {
            return "";
        }
        return torrentInfo.files.get(0).path;
    }


    public static boolean isMultiFile(String torrentPath) {
        TorrentInfo torrentInfo = ThunderDecoder.decode(torrentPath);
        return torrentInfo.multiFile;
    }

    public static void showTorrentInfo(Context context, String magnetLink, String torrentPath) {
        // 路径中含有哈希时，替换为转换后的哈希
        String hash = MagnetUtil.extractHash(torrentPath);
        if (MagnetUtil.containsHash(hash)) {
            torrentPath = torrentPath.replace(hash,MagnetUtil.extractHash(hash));
        }
        // An invalid file shows only the toast from isValidTorrent. Otherwise the popup is built
        // to be destroyed when dismissed and to stay open on outside touches.
        if (isValidTorrent(torrentPath)) {
            XPopup.Builder builder = new XPopup.Builder(context);
            builder.isDestroyOnDismiss(true);
            builder.dismissOnTouchOutside(false);
            TorrentInfoPopup infoPopup = new TorrentInfoPopup(context, magnetLink, torrentPath);
            builder.asCustom(infoPopup);
            infoPopup.show();
        }
    }
}
