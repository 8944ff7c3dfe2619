package com.pridatra.download.entity;

/**
 * One entry of the download notes: a question, its icon and the answer shown in TipsPopup.
 */
public class TipsEntity {
    public String title;
    public int icon;
    /**
     * The answer TipsPopup shows; title is the question, icon its picture.
     */
    public String tips;

    public TipsEntity(String title, int icon, String tips) {
        this.title = title;
        this.icon = icon;
        this.tips = tips;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTips() {
        return tips;
    }
}
