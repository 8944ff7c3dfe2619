package com.pridatra.download.entity;

import org.litepal.LitePalSupport;

/**
 * A search site (name and address), kept by LitePal in the search database. isDefault marks the
 * built-in entry.
 */
public class SearchUrlEntity extends LitePalSupport {

    private String name;
    private String url;
    /**
     * True only for the built-in site.
     */
    private boolean isDefault;

    /**
     * No-argument constructor for LitePal, which builds rows when it reads them.
     */
    public SearchUrlEntity() {
    }

    public SearchUrlEntity(String name, String url, boolean isDefault) {
        this.name = name;
        this.url = url;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
