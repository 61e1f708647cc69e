package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes the size and single regions of an image.
 */
public interface RegionDecoder {

    /**
     * @param context
     * @param resourceUri
     * @return the width and height of the image
     * @throws Exception
     */
    Point decodeSize(Context context, Uri resourceUri) throws Exception;

    /**
     * @param fileRegionToDecode region within the image
     * @param sampleSize
     * @return the bitmap of the region
     */
    Bitmap decodeRegion(Rect fileRegionToDecode, int sampleSize);

    /**
     * @return true if the decoder can be used, false otherwise
     */
    boolean isUsable();

    /**
     * Unlike decodeSize, neither this method nor decodeRegion declares a checked exception, so
     * failures here cannot be reported as one.
     */
    void recycle();

}
