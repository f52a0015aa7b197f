package com.torsavio.videomaker.model;

/**
 * A picked image: its folder and position in that folder's list, and its file path.
 */
public class SelectedImage {

    /**
     * Both indexes stay valid only while the folder list and that folder's image list are
     * unchanged.
     */
    private int folderIndex;
    private int imageIndex;
    private String imagePath;

    public SelectedImage(int folderIndex, int imageIndex, String imagePath) {
        this.folderIndex = folderIndex;
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public String getImagePath() {
        return imagePath;
    }
}
