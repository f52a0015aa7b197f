/*
 * Holds five text fields for a theme entry, each null until its setter runs. Path and note can
 * only be set, while label, icon and tag can also be read.
 */
package com.torsavio.videomaker.model;

public class ThemeItem {
    private String icon;
    private String label;
    private String note;
    private String path;
    private String tag;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
