package thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The thumbnail store of one account: note thumbnails by note guid, as encoded images.
 */
public class ThumbnailDb extends ThumbnailStore {

    public ThumbnailDb(File directory) {
        super(directory);
    }

    public void putBitmap(byte[] key, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Chosen reading: thumbnails (RGB_565, no alpha) are kept as JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        putBytes(key, out.toByteArray());
    }

    /** The thumbnail stored under key, or null. */
    public Bitmap getBitmap(byte[] key) {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
