/*
 * Mutable holder for one magnet-search result; every field is a String kept exactly as set, so
 * size and time stay display text and nothing here parses them.
 */
package com.pridatra.download.entity;

/**
 * One magnet-search result: title, magnet link, size and date as the site shows them.
 */
public class MagnetEntity {
    private String title;
    /**
     * Holds whatever link text the caller sets; nothing here checks its form.
     */
    private String hash;
    private String size;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
