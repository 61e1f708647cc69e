package com.evernote.android.multishotcamera.magic.image;

/**
 * An image the multishot camera captured and hands back in its result.
 */
public class MagicImageResult extends ImageResult {

    public MagicImageResult(String imagePath) {
        super(imagePath);
    }
}
