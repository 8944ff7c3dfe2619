package com.pridatra.download.entity;

/**
 * One tile of the home grid: an icon and its title.
 */
public class HomeEntity {
    /**
     * Resource id of the tile's icon.
     */
    public int iconRes;
    public String title;

    public HomeEntity(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
