/*
 * Holds five text fields describing a sticker, each null until its setter runs. Title has a setter
 * but no getter, so it can be stored but not read back through this class.
 */
package com.torsavio.videomaker.model;

public class StickerInfo {
    private String category;
    private String description;
    private String extra;
    private String preview;
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
