package app.download.core.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files for the file browsers. The mode is a set of flags: FOLDERS_FIRST puts folders
 * ahead of files, BY_NAME orders by name ignoring case (otherwise by last-modified time),
 * DESCENDING reverses that order. The browsers use 5 = FOLDERS_FIRST | BY_NAME.
 */
public class FileComparator implements Comparator<File> {
    public static final int FOLDERS_FIRST = 1;
    public static final int DESCENDING = 2;
    public static final int BY_NAME = 4;

    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File a, File b) {
        // The folder-or-file test comes before DESCENDING is applied, so folders stay on top in
        // either direction.
        if ((mode & FOLDERS_FIRST) != 0 && a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        // Without BY_NAME the order is by last-modified time. With BY_NAME, names that differ only
        // in case compare as equal.
        int order = (mode & BY_NAME) != 0
                ? a.getName().compareToIgnoreCase(b.getName())
                : Long.compare(a.lastModified(), b.lastModified());
        return (mode & DESCENDING) != 0 ? -order : order;
    }
}
