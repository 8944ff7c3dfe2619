/*
 * Classifies file names by extension into the TYPE_* codes, formats byte counts, and finds,
 * deletes and moves files on disk. getFileType feeds isPlayable and its aliases, and getTaskPath
 * and findFilePath share one recursive search.
 */
package app.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File name, size and path helpers for downloaded files.
 */
public class FileUtils {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_APK = 6;

    /**
     * Extensions are matched lower-case against these lists in the order video, audio, image,
     * document, archive, so each extension maps to one type.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "rmvb", "rm", "flv", "wmv", "mov",
            "3gp", "ts", "m4v", "mpg", "mpeg", "webm", "vob", "f4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "flac", "wav", "aac", "ogg", "m4a", "wma", "ape");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt",
            "pptx", "epub", "nfo", "srt", "ass");
    private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "tar", "gz", "iso");

    /** Lower-case text after the last dot, or "" when there is none. */
    public static String getFileExtension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: "dl.v2/readme" has no extension,
        // while "pack.tar.gz" gives "gz", an archive.
        if (dot < 0 || dot < name.lastIndexOf('/')) return "";
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** One of the TYPE_* constants, from the extension. */
    public static int getFileType(String name) {
        String ext = getFileExtension(name);
        if (VIDEO.contains(ext)) return TYPE_VIDEO;
        if (AUDIO.contains(ext)) return TYPE_AUDIO;
        if (IMAGE.contains(ext)) return TYPE_IMAGE;
        if (DOCUMENT.contains(ext)) return TYPE_DOCUMENT;
        if (ARCHIVE.contains(ext)) return TYPE_ARCHIVE;
        if (ext.equals("apk")) return TYPE_APK;
        // Null, extension-less and unknown names all end here as TYPE_OTHER.
        return TYPE_OTHER;
    }

    /** Video or audio, which the player can open. */
    public static boolean isPlayable(String name) {
        int type = getFileType(name);
        return type == TYPE_VIDEO || type == TYPE_AUDIO;
    }

    public static boolean isMediaFile(String name) {
        return isPlayable(name);
    }

    /** A playable file, which can be played from the local copy while it downloads. */
    public static boolean isLocalFile(String name) {
        return isPlayable(name);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /** An existing, non-empty file. */
    public static boolean isValidFile(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static String formatSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1536 gives "1.50KB", 5
        // GiB gives "5.00GB", and sizes beyond 1024 TB stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** Where a task's file or folder lies. */
    public static String getTaskPath(String savePath, String name) {
        File found = find(new File(savePath), name);
        // The fallback joins with a separator, so savePath needs no trailing slash here, unlike
        // findFilePath's plain concatenation. find matches only files, so a folder named name is
        // reached only through this fallback.
        return found != null ? found.getPath() : new File(savePath, name).getPath();
    }

    /**
     * Searches savePath and its subfolders for a file named fileName; gives savePath + fileName when
     * none is found.
     */
    public static String findFilePath(String savePath, String fileName) {
        File found = find(new File(savePath), fileName);
        return found != null ? found.getPath() : savePath + fileName;
    }

    private static File find(File dir, String fileName) {
        // listFiles gives null for a missing or unreadable folder, which ends that branch without
        // a match.
        File[] files = dir.listFiles();
        if (files == null) return null;
        // Files in the current folder win over deeper ones. Subfolders are then searched
        // depth-first in listing order, and the first match is returned.
        for (File f : files) {
            if (f.isFile() && f.getName().equals(fileName)) return f;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = find(f, fileName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a non-empty folder. Their results are
            // ignored, so a leftover child shows only as false from the final delete.
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    public static boolean rename(String from, String to) {
        File target = new File(to);
        // Creates the target's missing parent folders first, because renameTo does not create
        // them.
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        return new File(from).renameTo(target);
    }
}
