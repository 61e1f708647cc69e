package com.evernote.android.multishotcamera.magic.image;

import java.io.Serializable;

/**
 * One image a capture produced: the path of its file.
 */
public class ImageResult implements Serializable {

    private final String imagePath;

    public ImageResult(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public String toString() {
        return "ImageResult{imagePath='" + imagePath + "'}";
    }
}
