package com.ixnezo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive {
	private static final short[] table = new short[]{7124, 9236, 9236, 9280, 9248, 9248, 9280, 9225, 9225, 9293, 9253, 9253, 9303, 9216, 9216, 8325, 12998};
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(ReflectHelper.decode(table, 1, 14, 9325));
	private final File archiveFile;
	private final ZipFile zipFile;
	private final ZipEntry[] entries;

	// extracts an entry of the archive into a file
	public void extractEntry(ZipEntry entry, File dest) {
		try {
			InputStream stream = Utils.getInputStream(zipFile, entry);
			FileOutputStream fileOutputStream = new FileOutputStream(dest);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			byte[] buffer = new byte[10240];
			int length;

			// Copying stops at the first read that returns zero or less.
			while ((length = Utils.read(stream, buffer)) > 0) {
				Utils.write(bufferedOutputStream, buffer, 0, length);
			}

			ReflectHelper.closeInput(stream);
			Utils.closeOutput(bufferedOutputStream);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// count entries in zip archive
	public int countEntries(ZipFile zipFile) {
		int num = 0;

		for (Enumeration enumeration = Utils.entries(zipFile); ReflectHelper.hasMoreElements(enumeration); Utils.nextElement(enumeration)) {
			++num;
		}

		return num;
	}

	// returns the directory part of the entry name up to and including the last '/', or null
	private String getParentPath(ZipEntry entry) {
		String entryName = entry != null ? ReflectHelper.getName(entry) : null;
		if (Utils.isEmpty(entryName)) {
			return null;
		}

		// A directory name ends in '/', so the search starts two characters before the end. For
		// example, "a/b/" gives "a/", "a/b.txt" gives "a/", and "a/" or "a" gives null.
		if (Utils.charAt(entryName, Utils.length(entryName) - 1) == '/') {
			// a directory name: skip its own trailing '/'
			int lastCharId = ReflectHelper.length(entryName);
			int index = ReflectHelper.lastIndexOf(entryName, '/', lastCharId - 2);
			if (index == -1) {
				return null;
			}
			return ReflectHelper.substring(entryName, 0, index + 1);
		}

		// Get last index for '/'
		int index = Utils.lastIndexOf(entryName, '/');
		if (index == -1) {
			return null;
		}
		return Utils.substring(entryName, 0, index + 1);
	}

	// lists the entries directly inside the given directory; null, an empty path or "/" means the root
	public ArrayList<ZipEntry> listEntriesIn(String dir) {
		String parentDir;
		// Null, an empty path or "/" selects the root, meaning entries whose parent path is null.
		if (dir == null || Utils.length(dir) == 0 || (Utils.length(dir) == 1 && Utils.charAt(dir, 0) == '/')) {
			parentDir = null;
		} else if (Utils.charAt(dir, Utils.length(dir) - 1) == '/') {
			parentDir = dir;
		} else {
			StringBuilder nameBuilder = ReflectHelper.append(new StringBuilder(), dir);
			parentDir = Utils.toString(ReflectHelper.append(nameBuilder, ReflectHelper.decode(table, 16, 1, 13033)));
		}

		ArrayList<ZipEntry> result = new ArrayList<>(entries.length);
		ZipEntry[] entryArray = entries;
		int length = entryArray.length;
		for (int i = 0; i < length; i++) {
			ZipEntry entry = entryArray[i];
			String entryParent = getParentPath(entry);
			if (entryParent == null) {
				if (parentDir == null) {
					Utils.add(result, entry);
				}
			} else if (Utils.equals(entryParent, parentDir)) {
				ReflectHelper.add(result, entry);
			}
		}

		Utils.trimToSize(result);
		return result;
	}

	// maps the names of all file entries to the entries
	public HashMap<String, ZipEntry> getEntryMap() {
		HashMap<String, ZipEntry> map = new HashMap<>();
		ZipEntry[] entryArray = entries;
		int length = entryArray.length;

		for (int i = 0; i < length; i++) {
			ZipEntry entry = entryArray[i];
			if (!Utils.isDirectory(entry)) {
				// Directories are left out. If two entries share a name, the later one replaces
				// the earlier in the map.
				Utils.put(map, Utils.getName(entry), entry);
			}
		}

		return map;
	}

	public void close() {
		Utils.closeZipFile(zipFile);
	}

	public ZipArchive(File archiveFile) {
		try {
			this.archiveFile = archiveFile;
			zipFile = new ZipFile(archiveFile);

			// get entries into a sorted list
			ArrayList<ZipEntry> sortedArchiveEntries = new ArrayList<>(Utils.countEntries(this, zipFile));
			Enumeration enumeration = ReflectHelper.entries(zipFile);
			HashMap<String, ZipEntry> directories = new HashMap<>();

			// Each real directory name is recorded only once. A repeated directory entry is
			// skipped before any parent handling.
			while (ReflectHelper.hasMoreElements(enumeration)) {
				ZipEntry entry = (ZipEntry) Utils.nextElement(enumeration);
				if (!ReflectHelper.isDirectory(entry)) {
					Utils.add(sortedArchiveEntries, entry);
				} else if (!Utils.containsKey(directories, Utils.getName(entry))) {
					ReflectHelper.put(directories, ReflectHelper.getName(entry), entry);
				} else {
					continue;
				}

				String parentPath = getParentPath(entry);
				if (parentPath == null) {
					continue;
				}

				long time = ReflectHelper.getTime(entry);
				if (!ReflectHelper.containsKey(directories, parentPath)) {
					// create the missing parent directories up to the first known one
					while (true) {
						ZipEntry parent = new ZipEntry(parentPath);
						Utils.setTime(parent, time);
						Utils.put(directories, parentPath, parent);
						parentPath = getParentPath(parent);
						if (parentPath == null || Utils.containsKey(directories, parentPath)) {
							break;
						}
					}
				} else {
					// carry a newer modification time up to the known parents
					while (true) {
						ZipEntry parent = (ZipEntry) ReflectHelper.get(directories, parentPath);
						// The walk stops at the first ancestor that is not older than this entry.
						if (Utils.getTime(parent) >= time) {
							break;
						}
						ReflectHelper.setTime(parent, time);
						parentPath = getParentPath(parent);
						if (parentPath == null) {
							break;
						}
					}
				}
			}

			// Real and synthesized directories join the file entries, so every listed parent path
			// exists as an entry.
			ReflectHelper.addAll(sortedArchiveEntries, ReflectHelper.values(directories));
			ReflectHelper.clear(directories);
			Utils.sort(sortedArchiveEntries, new ZipEntryComparator(this));

			// Convert the list of zip entries into an array
			entries = new ZipEntry[ReflectHelper.size(sortedArchiveEntries)];
			ReflectHelper.toArray(sortedArchiveEntries, entries);
			Utils.clear(sortedArchiveEntries);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
