// Stand-in for the camera library's CameraUtils (a library of the product's maker, not taken from the registry):
// frameSize, the byte length of one frame of the given size and image format.
package com.evernote.android.camera;

import android.graphics.ImageFormat;

public final class CameraUtils {
    private CameraUtils() {
    }

    /** Bytes of one width x height frame; formats of no fixed bits per pixel (JPEG) count one byte a pixel. */
    public static int frameSize(int width, int height, int format) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        return bitsPerPixel > 0 ? width * height * bitsPerPixel / 8 : width * height;
    }
}
