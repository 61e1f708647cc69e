package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.evernote.client.AbstractAccount;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes attachment images and video frames from their uris into bitmaps sized for display.
 */
public class ImageDecoder {

    private static final String TAG = "ImageDecoder";

    private static final ImageDecoder INSTANCE = new ImageDecoder();

    public static ImageDecoder getInstance() {
        return INSTANCE;
    }

    /** The image's size only (outWidth/outHeight); no pixels are decoded. */
    public static BitmapFactory.Options decodeBounds(Context context, Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            BitmapFactory.decodeStream(in, null, opts);
        }
        return opts;
    }

    /**
     * The image at uri, sampled down to about width x height (srcWidth x srcHeight is its full
     * size, 0 when unknown) and turned by rotation degrees; null when it cannot be decoded.
     */
    public Bitmap decodeThumbnail(Context context, Uri uri, int width, int height, int srcWidth, int srcHeight, int rotation) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSizeFor(srcWidth, srcHeight, width, height);
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "decodeThumbnail failed: " + uri, e);
            return null;
        }
        return rotate(bitmap, rotation);
    }

    /** A frame of the video at uri, sampled down by sampleSize and fitted into width x height; null when none can be read. */
    public Bitmap decodeVideoThumbnail(AbstractAccount account, Context context, Uri uri, int sampleSize, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            int w = Math.max(1, frame.getWidth() / Math.max(1, sampleSize));
            int h = Math.max(1, frame.getHeight() / Math.max(1, sampleSize));
            if (width > 0 && height > 0) {
                float scale = Math.min(1f, Math.min(width / (float) w, height / (float) h));
                w = Math.max(1, Math.round(w * scale));
                h = Math.max(1, Math.round(h * scale));
            }
            return Bitmap.createScaledBitmap(frame, w, h, true);
        } catch (RuntimeException e) {
            Log.w(TAG, "decodeVideoThumbnail failed: " + uri, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** The largest power of two that keeps the image at least reqWidth x reqHeight. */
    private static int sampleSizeFor(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int sample = 1;
        if (srcWidth <= 0 || srcHeight <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (srcWidth / (sample * 2) >= reqWidth && srcHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap rotate(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
