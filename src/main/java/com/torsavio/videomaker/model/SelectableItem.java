/*
 * Wraps either a resource id or a text, set by separate constructors, with a checked flag that
 * starts false.
 */
package com.torsavio.videomaker.model;

public class SelectableItem {
    boolean checked;
    int resId;
    String text;

    public SelectableItem(int resId) {
        this.resId = resId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public SelectableItem(String text) {
        this.text = text;
    }

}
