package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Loads a bitmap from a URI.
 */
public interface BitmapLoader {

    /**
     * May throw any exception, so callers must be ready for every kind of loading failure.
     */
    Bitmap loadBitmap(Context context, Uri resourceUri) throws Exception;
}
