/*
 * Strips GPS location from one JPEG. The constructor reads the file's EXIF block through
 * ExifInterface, and eraseLocationAttributes clears each location tag that is set, rewriting the
 * file only when at least one was.
 */
package com.evernote.android.multishotcamera;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * The EXIF data of one JPEG file.
 */
public class ExifData {

    /**
     * These are the nine GPS tags that get cleared; every other tag in the file is left as it is.
     */
    private static final String[] LOCATION_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    private final ExifInterface exif;

    public ExifData(File file) throws IOException {
        exif = new ExifInterface(file.getAbsolutePath());
    }

    /** Removes the location tags and writes the file; false (file untouched) when it held none. */
    public boolean eraseLocationAttributes() throws IOException {
        boolean changed = false;
        for (String tag : LOCATION_TAGS) {
            if (exif.getAttribute(tag) != null) {
                // Setting a null value makes ExifInterface drop the tag.
                exif.setAttribute(tag, null);
                changed = true;
            }
        }
        if (changed) {
            exif.saveAttributes();
        }
        return changed;
    }
}
