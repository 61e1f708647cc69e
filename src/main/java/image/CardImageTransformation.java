/*
 * Center-crops card images for Glide: transform scales the bitmap to fill the requested size and
 * crops the overflow around the centre. Equality, hash and disk cache key all come from one fixed
 * ID, so any two instances of this class are treated as the same transformation.
 */
package image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Fits a card image to its card: scales it to fill the card and crops the overflow around the centre.
 */
public class CardImageTransformation extends BitmapTransformation {
    private static final String ID = "image.CardImageTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the ID goes into the key because the crop has no settings; changing ID makes
        // earlier results cached on disk stop matching.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CardImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
