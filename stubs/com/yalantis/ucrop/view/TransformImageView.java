// Stand-in for uCrop's TransformImageView: an ImageView that loads a (down-sampled, EXIF-rotated) image from a Uri and moves, scales and rotates it with a matrix.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix currentImageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    protected Uri imageOutputUri;
    private int maxBitmapSize;
    private boolean imageLaidOut;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /** The largest side a loaded image may have; 0 means the screen's diagonal. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    private int maxBitmapSize() {
        if (maxBitmapSize > 0) {
            return maxBitmapSize;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Only the screen diagonal is used here; uCrop also caps its default by the canvas's
        // maximum bitmap size and the GL maximum texture size.
        return (int) Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2));
    }

    /** Loads the image to crop; the crop is later written to outputUri. Failures go to the listener. */
    public void setImageUri(@NonNull Uri imageUri, @Nullable Uri outputUri) throws Exception {
        imageOutputUri = outputUri;
        Bitmap loaded;
        try {
            loaded = decode(imageUri);
        } catch (IOException | RuntimeException e) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(e);
            }
            return;
        }
        bitmap = loaded;
        imageLaidOut = false;
        setImageBitmap(loaded);
        requestLayout();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Bounds for bitmap could not be retrieved from the Uri: " + uri);
        }
        int max = maxBitmapSize();
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > max) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream in = open(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Bitmap could not be decoded from the Uri: " + uri);
        }
        int rotation;
        try (InputStream in = open(uri)) {
            // Only the rotation is applied and EXIF mirroring is ignored, unlike uCrop, which also
            // flips mirrored images.
            rotation = new ExifInterface(in).getRotationDegrees();
        }
        if (rotation != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotation);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
        }
        return decoded;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        return in;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null && getWidth() > 0 && getHeight() > 0 && (changed || !imageLaidOut)) {
            boolean first = !imageLaidOut;
            imageLaidOut = true;
            onImageLaidOut();
            if (first && transformImageListener != null) {
                transformImageListener.onLoadComplete();
            }
        }
    }

    /** The view has a size and an image: place the image. */
    protected void onImageLaidOut() {
    }

    public float getCurrentScale() {
        currentImageMatrix.getValues(matrixValues);
        return (float) Math.sqrt(Math.pow(matrixValues[Matrix.MSCALE_X], 2) + Math.pow(matrixValues[Matrix.MSKEW_Y], 2));
    }

    public float getCurrentAngle() {
        currentImageMatrix.getValues(matrixValues);
        return (float) -(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    protected void setCurrentMatrix(Matrix matrix) {
        currentImageMatrix.set(matrix);
        setImageMatrix(currentImageMatrix);
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            currentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentImageMatrix);
        }
    }
}
