package com.evernote.android.multishotcamera.magic.image;

import java.io.File;

/** One image the multishot camera captured: its file. */
public class MagicImage {

    private final File mFile;

    public MagicImage(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    /** Still being written: the file has no content yet. */
    public boolean isProcessing() {
        return mFile.length() == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MagicImage && mFile.equals(((MagicImage) o).mFile);
    }

    @Override
    public int hashCode() {
        return mFile.hashCode();
    }
}
