/*
 * Holds one image's path, folder name and saved path, plus a reference count that drives its
 * selected state.
 */
package com.torsavio.videomaker.model;

import android.text.TextUtils;

public class ImageData {

    public int imageCount;
    public String imagePath;
    Boolean selected;
    public String folderName;
    /**
     * Counts current uses: with decreaseRefCount, 2 to 1 keeps the selection and 1 to 0 clears it,
     * while a count that goes below zero does not clear it again.
     */
    int refCount;
    public String savedPath;

    public ImageData() {
        this.imageCount = 0;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getRefCount() {
        return refCount;
    }

    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    @Override
    public String toString() {
        // TextUtils.isEmpty covers both null and "", so an image without a path prints in the
        // default Object form.
        if (TextUtils.isEmpty(this.imagePath)) {
            return super.toString();
        }
        return "ImageDataGS { imagePath=" + this.imagePath + ",folderName=" + this.folderName + ",imageCount=" + this.imageCount + " }";
    }

    public void increaseRefCount() {
        this.refCount++;
    }

    public void decreaseRefCount() {
        this.refCount--;
        if (getRefCount() == 0) {
            setSelected(false);
        }
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

}
