package com.pridatra.download.entity;

import java.io.File;

/**
 * One row of the file browsers: a folder (or "../") or a file, and whether it is the current
 * download folder.
 */
public class FileEntity {
    public String name;
    public String path;
    public boolean isFile;
    public File file;
    /**
     * True only for the row of the folder chosen for downloads.
     */
    public boolean currentStorage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFile() {
        return isFile;
    }

    /**
     * Named setIsFile because setFile stores the File itself.
     */
    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isCurrentStorage() {
        return currentStorage;
    }

    public void setCurrentStorage(boolean currentStorage) {
        this.currentStorage = currentStorage;
    }
}
