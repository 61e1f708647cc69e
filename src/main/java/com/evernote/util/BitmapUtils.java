package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to the app's cache as PNG files.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Writes the bitmap to cache/&lt;name&gt;.png (replacing an older one) and gives that file. */
    public static File saveToFile(Context context, String name, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("could not write " + file);
            }
        }
        return file;
    }
}
