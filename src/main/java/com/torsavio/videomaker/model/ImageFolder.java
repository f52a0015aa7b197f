/*
 * Pairs a folder name with its images; getImages returns the stored list itself, so changes
 * through it affect this folder.
 */
package com.torsavio.videomaker.model;

import java.util.ArrayList;

public class ImageFolder {

    ArrayList<ImageData> images;
    String folderName;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<ImageData> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageData> images) {
        this.images = images;
    }

}
