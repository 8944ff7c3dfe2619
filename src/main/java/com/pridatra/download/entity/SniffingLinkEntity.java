package com.pridatra.download.entity;

/**
 * A link found while browsing a page, listed in SniffingPopup.
 */
public class SniffingLinkEntity {
    /**
     * The link exactly as found on the page.
     */
    public String link;

    public SniffingLinkEntity(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
