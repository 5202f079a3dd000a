package com.jalnetix.jalnetix.misc;

public class ImageResults {

    public String imageUrl;
    public String imageCopyrightUrl;
    public String imageCopyrightName;
    public String imageCopyrightAuthor;

    public ImageResults(){}

    public String getImageCopyrightAuthor() {
        return imageCopyrightAuthor;
    }

    public String getImageCopyrightName() {
        return imageCopyrightName;
    }

    public String getImageCopyrightUrl() {
        return imageCopyrightUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageCopyrightAuthor(String imageCopyrightAuthor) {
        this.imageCopyrightAuthor = imageCopyrightAuthor;
    }

    public void setImageCopyrightName(String imageCopyrightName) {
        this.imageCopyrightName = imageCopyrightName;
    }

    public void setImageCopyrightUrl(String imageCopyrightUrl) {
        this.imageCopyrightUrl = imageCopyrightUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
