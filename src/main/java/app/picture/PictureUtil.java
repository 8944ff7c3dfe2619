/*
 * Decodes, downsizes, rotates and saves images. Loading starts with a bounds-only decode whose
 * dimensions feed calculateInSampleSize and a width-banded override; the sampled decode then goes
 * through matrixResize when wider than 1280 pixels and through rotateBitmap when EXIF orientation
 * reports a turn. decodeSampledFile either decodes a JPEG directly or first re-encodes any other
 * file into a cached JPEG with saveScaledJpeg. The type test reads the first four bytes through
 * readFileSignature and toHex and looks them up in extensionsByHeader. I/O and decode errors
 * caught in the try blocks are logged through Logger and turned into null, false or zero.
 */
package app.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.loader.Logger;
import app.session.SessionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PictureUtil {
    private static final String TAG = "PictureUtil";
    // Maps the first four bytes of a file (as upper-case hex) to its image type
    public static final Map<String, String> extensionsByHeader = new HashMap<>();
    static {
        extensionsByHeader.put("FFD8FFE0", "jpg");
        extensionsByHeader.put("89504E47", "png");
        extensionsByHeader.put("424D5A52", "bmp");
    }

    /**
     * Each byte becomes exactly two upper-case hex digits, so four bytes give eight characters in
     * the same form as the map keys; null or empty input gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (!(bytes != null && bytes.length > 0)) return "";

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value, e.g. -1 becomes 255
            // and prints as FF instead of a sign-extended value.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            // Pads single-digit values, e.g. 10 gives "A" and is written as "0A".
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    /**
     * Returns the divisor for inSampleSize from the bounds that an earlier inJustDecodeBounds pass
     * left in options; 1 means no subsampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Landscape or square sources swap the requested sides before comparing, e.g. with a
        // 1280x720 request a 4000x3000 source compares its height 3000 with 720 and its width 4000
        // with 1280.
        if (height <= width) {
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }

        int inSampleSize = 1;
        if (height > reqWidth || width > reqHeight) {

            // The smaller of the two rounded ratios is kept so neither side drops far below its
            // target; for 4000x3000 against 1280x720 the ratios are round(4.17)=4 and
            // round(3.125)=3, giving 3.
            final int heightRatio = Math.round((float) height / (float) reqWidth);
            final int widthRatio = Math.round((float) width / (float) reqHeight);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns true when the file is a JPEG or its type is not recognised.
     */
    public static boolean isJpegFile(String path) {
        // A failed read gives a null signature, which misses the map just like an unknown header
        // and so also counts as JPEG.
        String type = extensionsByHeader.get(readFileSignature(path));
        if (TextUtils.isEmpty(type)) {
            return true;
        }
        return type.equals("jpg");
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        // Returns null for a missing file or when the non-JPEG conversion fails; otherwise it
        // returns whatever the chosen decode produced, which may itself be null.
        File wantedFile = new File(path);
        if (!wantedFile.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        if (!isJpegFile(path)) {
            SessionManager sm = SessionManager.getInstance();
            // The temporary JPEG has a fixed name in the cache directory, so each call overwrites
            // the previous one.
            String toPath = sm.cacheManager.getPath("cache_data_av") + File.separator + "localtemp.jpg";
            if (!saveScaledJpeg(path, toPath, reqWidth, reqHeight)) {
                return null;
            }
            // The file was already scaled and rotated by saveScaledJpeg, so it is decoded at full
            // size with no sample size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(toPath,options);
        } else {
            bitmap = decodeFileScaled(path, reqWidth, reqHeight);
        }
        return bitmap;
    }

    /**
     * Writes fromPath, as decoded by decodeFileScaled, to toPath as a quality-90 JPEG and returns
     * true only when compression succeeds. A failed decode or compress returns false after toPath
     * has already been opened for writing, which truncates it.
     */
    public static boolean saveScaledJpeg(String fromPath, String toPath, int width, int height) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File f;
        try {
            Bitmap bitmap = decodeFileScaled(fromPath, width, height);
            f = new File(toPath);
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(toPath);
            bos = new BufferedOutputStream(fos);
            if (bitmap != null) {
                boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                if (success) {
                    bos.flush();
                    // The decoded bitmap is recycled only on success; after a failed compress it
                    // is left for the garbage collector.
                    bitmap.recycle();
                    fos.close();
                    bos.close();
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        } finally {
            // Closing bos also closes fos; on the success path both are already closed.
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                Logger.logThrowable(TAG, e);
            }
        }
        return false;
    }

    /**
     * Only the three plain rotation orientations map to degrees; every other orientation value,
     * and any exception, gives 0.
     */
    public static int getExifRotation(ExifInterface exif) {
        int rotation = 0;
        try {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        }
        return rotation;
    }

    /**
     * Returns the first four bytes as hex, or null when the file can't be opened or read.
     */
    public static String readFileSignature(String path) {
        String signature = null;
        try {
            InputStream is = new FileInputStream(path);
            byte[] header = new byte[4];
            is.read(header, 0, 4);  // Bytes 0 (inclusive) through 4 (exclusive).
            signature = toHex(header);
            is.close();
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        }
        return signature;
    }

    /**
     * Scales a bitmap to fit 1280x720 with both output sides rounded down to multiples of 16; the
     * callers in this class only reach it with widths over 1280.
     */
    public static Bitmap matrixResize(Bitmap bitmap, int srcWidth, int srcHeight) {
        int desWidth = 1280;
        int desHeight = 720;
        // rw and rh express the source in steps of a 16:9 grid, truncated to whole numbers; e.g.
        // 1920x1080 gives rw=24 and rh=13.
        int rw = (int) (srcWidth / 1280f * 16);
        int rh = (int) (srcHeight / 720f * 9);
        if (srcWidth <= desWidth && srcHeight <= desHeight) {
            // Sources already within 1280x720 are only trimmed, e.g. 1000x600 becomes 992x592.
            desHeight = (int) (srcHeight/16f)*16;
            desWidth = (int) (srcWidth/16f)*16;
        } else if (srcWidth > 1280) {//把width全屏 按比例设置height
            // With integer steps for 1920x1080: 1280/24=53, 53*13=689, and 689/16 truncates to 43,
            // so the height becomes 688 at width 1280.
            desHeight = (int) (1280 / rw * rh / 16.0f) * 16;
        } else {
            // 把height全屏 按比例设置width
            desWidth = (int) (720 / rh * rw / 16.0f) * 16;
        }

        Matrix matrix = new Matrix();
        // Width and height get independent factors, so the aspect ratio can shift slightly, as
        // with 1920x1080 scaled by 0.667 and 0.637.
        matrix.postScale((float) desWidth
                / srcWidth, (float) desHeight / srcHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix,
                true);
    }

    /**
     * The ExifInterface constructor that takes a stream needs API 24, so older devices get 0 and
     * their images are not rotated on this path. The stream is read here but closed by the caller.
     */
    public static int readRotationFromStream(InputStream stream) {
        int rotation = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface exif = new ExifInterface(stream);
                rotation = getExifRotation(exif);
            }
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        }
        return rotation;
    }

    public static int readRotationFromPath(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            rotation = getExifRotation(exif);
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        }
        return rotation;
    }

    /**
     * Returns a new bitmap and leaves the input untouched, so callers recycle the original
     * themselves; a turn of 90 or 270 swaps width and height.
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrix, true);//matrix只对原图进行了翻转

        return bitmap;
    }

    /**
     * Returns the File for path even when writing failed, since errors are only logged; it is null
     * only if constructing the File itself threw.
     */
    public static File saveBytesToFile(byte[] bytes ,String path){
        FileOutputStream fos = null;
        File wantedFile = null;
        BufferedOutputStream bos = null;
        try {
            wantedFile = new File(path);
            if (!wantedFile.exists()) {
                wantedFile.createNewFile();
            }

            fos = new FileOutputStream(wantedFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            Logger.logMessage(TAG, "picture save success path: " + path);
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception eio) {
                Logger.logThrowable(TAG, eio);
            }
            try {
                if(fos != null)fos.close();
            } catch (Exception ee) {
                Logger.logThrowable(TAG, ee);
            }
        }
        return wantedFile;
    }

    /**
     * The Uri is opened three separate times, for the bounds pass, the pixel decode and the EXIF
     * read, because each pass consumes its stream. Returns null if any open fails, the decode
     * yields nothing or a later step throws; an OutOfMemoryError during decoding is caught and
     * also gives null.
     */
    public static Bitmap loadBitmapFromUri(Uri uri, int targetWidth, int targetHeight) {
        Bitmap handlePicture = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream ins;
        try {
            ins = AppContext.getContext().getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
            return null;
        }
        // With inJustDecodeBounds set this only fills outWidth and outHeight; no pixel memory is
        // allocated.
        BitmapFactory.decodeStream(ins, null, options);
        try {
            ins.close();
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        }
        int relWidth = options.outWidth;
        int relHeight = options.outHeight;
        Logger.logMessage(TAG, " relWidth : " + relWidth + " relHight : " + relHeight);
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        Logger.logMessage(TAG, options.outWidth + "  " + options.outHeight + "  " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        try {
            // Estimates the full-size ARGB_8888 footprint at four bytes per pixel and compares it
            // with the same estimate for the target size.
            long totalMemory = relHeight * relWidth * 4;
            Logger.logMessage(TAG, " -totalMemory---> " + totalMemory + "  options.inSampleSize " + options.inSampleSize);
            if (totalMemory > targetWidth * targetHeight * 4) {
                // When the source is too big, the calculated sample size is replaced by one chosen
                // from 1000-pixel width bands; widths of exactly 4000, 5000, 6000, 7000 or 8000
                // fall in no band and keep the calculated value. Example: 4032x3024 needs
                // 48,771,072 bytes against 3,686,400 for 1280x720, lands in the 4000-5000 band and
                // decodes at 1008x756.
                if (relWidth <= 3000) {
                    options.inSampleSize = 2;
                } else if (relWidth > 3000 && relWidth < 4000) {
                    options.inSampleSize = 3;
                } else if (relWidth > 4000 && relWidth < 5000) {
                    options.inSampleSize = 4;
                } else if (relWidth > 5000 && relWidth < 6000) {
                    options.inSampleSize = 5;
                } else if (relWidth > 6000 && relWidth < 7000) {
                    options.inSampleSize = 6;
                } else if (relWidth > 7000 && relWidth < 8000) {
                    options.inSampleSize = 7;
                } else if (relWidth > 8000) {
                    options.inSampleSize = 8;
                }
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Logger.logMessage(TAG, " start zoom agin ");
            }
            long beginTime = System.currentTimeMillis();

            InputStream newin = null;
            try {
                newin = AppContext.getContext().getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                Logger.logThrowable(TAG, e);
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(newin, null, options);
            try {
                newin.close();
            } catch (Exception e) {
                Logger.logThrowable(TAG, e);
            }
            if (bitmap == null) return null;
            try {
                Logger.logMessage(TAG, " handle post size  " + bitmap.getWidth() + "   " + bitmap.getHeight()
                        +"---------------"+(System.currentTimeMillis() - beginTime));
                // A sampled result still wider than 1280 is scaled down further to fit 1280x720.
                if (bitmap.getWidth() > 1280) {
                    beginTime = System.currentTimeMillis();
                    bitmap = matrixResize(bitmap, bitmap.getWidth(),bitmap.getHeight());
                    Logger.logMessage(TAG, " matrixResize post size  " + bitmap.getWidth()  + "   " + bitmap.getHeight()+"  haoshi  "+(System.currentTimeMillis() - beginTime));
                }
                int rotation = 0;
                InputStream oins = null;
                try {
                    oins = AppContext.getContext().getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    Logger.logThrowable(TAG, e);
                    return null;
                }
                // EXIF is read from a fresh stream on the original content, since the decoded
                // bitmap carries no orientation.
                rotation = readRotationFromStream(oins);
                try {
                    oins.close();
                } catch (Exception e) {
                    Logger.logThrowable(TAG, e);
                }
                if (bitmap != null && rotation != 0) {
                    Logger.logMessage(TAG, "  getWidth---> " + bitmap.getWidth() + "  getHeight "
                            + bitmap.getHeight());
                    // The unrotated bitmap is recycled as soon as the rotated copy exists, freeing
                    // its memory.
                    Bitmap newbm = rotateBitmap(rotation, bitmap);
                    bitmap.recycle();
                    return newbm;
                } else {
                    handlePicture = bitmap;
                }
            } catch (Exception e) {
                Logger.logThrowable(TAG, e);
            }
        } catch (OutOfMemoryError e) {
            Logger.logThrowable(TAG, e);
        }
        return handlePicture;
    }

    /**
     * Runs the same pipeline as loadBitmapFromUri on a file path: bounds pass, sample size with
     * the width-band override, decode, matrixResize above 1280 pixels wide, then rotation from the
     * file's EXIF. Returns null when decoding fails, a later step throws or memory runs out.
     */
    public static Bitmap decodeFileScaled(String srcPath, int targetWidth, int targetHeight) {
        Bitmap handlePicture = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int relWidth = options.outWidth;
        int relHeight = options.outHeight;
        Logger.logMessage(TAG, " relWidth : " + relWidth + " relHight : " + relHeight);
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        Logger.logMessage(TAG, options.outWidth + "  " + options.outHeight + "  " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        try {
            long totalMemory = relHeight * relWidth * 4;
            Logger.logMessage(TAG, " -totalMemory---> " + totalMemory + "  options.inSampleSize " + options.inSampleSize);
            // The override and its width bands are the same as in loadBitmapFromUri, e.g. a
            // 4032-wide photo again gets a sample size of 4.
            if (totalMemory > targetWidth * targetHeight * 4) {
                if (relWidth <= 3000) {
                    options.inSampleSize = 2;
                } else if (relWidth > 3000 && relWidth < 4000) {
                    options.inSampleSize = 3;
                } else if (relWidth > 4000 && relWidth < 5000) {
                    options.inSampleSize = 4;
                } else if (relWidth > 5000 && relWidth < 6000) {
                    options.inSampleSize = 5;
                } else if (relWidth > 6000 && relWidth < 7000) {
                    options.inSampleSize = 6;
                } else if (relWidth > 7000 && relWidth < 8000) {
                    options.inSampleSize = 7;
                } else if (relWidth > 8000) {
                    options.inSampleSize = 8;
                }
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Logger.logMessage(TAG, " start zoom agin ");
            }
            long beginTime = System.currentTimeMillis();
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) return null;

            try {
                Logger.logMessage(TAG, " handle post size  " + bitmap.getWidth() + "   " + bitmap.getHeight()
                        +"---------------"+(System.currentTimeMillis() - beginTime));
                if (bitmap.getWidth() > 1280) {
                    beginTime = System.currentTimeMillis();
                    bitmap = matrixResize(bitmap, bitmap.getWidth(),bitmap.getHeight());
                    Logger.logMessage(TAG, " matrixResize post size  " + bitmap.getWidth()  + "   " + bitmap.getHeight()+"  haoshi  "+(System.currentTimeMillis() - beginTime));
                }
                int rotation = 0;
                // Orientation is read straight from the file path, and unlike the stream variant
                // this call is not gated by API level.
                rotation = readRotationFromPath(srcPath);
                if (bitmap != null && rotation != 0) {
                    Logger.logMessage(TAG, "  getWidth---> " + bitmap.getWidth() + "  getHeight "
                            + bitmap.getHeight());
                    Bitmap newbm = rotateBitmap(rotation, bitmap);
                    bitmap.recycle();
                    return newbm;
                } else {
                    handlePicture = bitmap;
                }
            } catch (Exception e) {
                Logger.logThrowable(TAG, e);
            }
        } catch (OutOfMemoryError e) {
            Logger.logThrowable(TAG, e);
        }
        return handlePicture;
    }
}
