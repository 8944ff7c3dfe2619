package com.pridatra.download.entity;

import org.litepal.LitePalSupport;

/**
 * A searched keyword, kept by LitePal in the search database.
 */
public class SearchHistory extends LitePalSupport {

    private String name;
    private long time;

    /**
     * No-argument constructor for LitePal, which builds rows when it reads them.
     */
    public SearchHistory() {
    }

    public SearchHistory(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
