// Stand-in for uCrop's GestureCropImageView: lets the user drag, pinch-scale and twist-rotate the image under a crop rectangle of a set aspect ratio, keeps the rectangle covered, and saves the cropped part.
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GestureCropImageView extends TransformImageView {
    private static final ExecutorService CROP_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The crop rectangle itself is passed to this listener; uCrop's own listener gets only the
     * aspect ratio, and its overlay works out the rectangle from that.
     */
    interface CropBoundsChangeListener {
        void onCropBoundsChanged(RectF cropRect);
    }

    private final RectF cropRect = new RectF();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private CropBoundsChangeListener cropBoundsChangeListener;
    private float targetAspectRatio;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private float maxScaleMultiplier = 10f;
    private long wrapAnimDuration = 500;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private float minScale;
    private float lastAngle = Float.NaN;
    private ValueAnimator wrapAnimator;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Only the upper limit is checked, so pinching can shrink the image below minScale
                // until the release wraps it back; uCrop's view refuses a zoom-out step below its
                // minimum scale.
                if (getCurrentScale() * factor <= minScale * maxScaleMultiplier) {
                    postScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        // No double-tap handler is set, so a double tap does not zoom here, unlike uCrop, which
        // zooms in by steps on a double tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
        if (!cropRect.isEmpty()) {
            listener.onCropBoundsChanged(cropRect);
        }
    }

    /** Width / height of the crop rectangle; 0 takes the image's own ratio. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (bitmap != null && getWidth() > 0) {
            onImageLaidOut();
        }
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        wrapAnimDuration = duration;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    @Override
    protected void onImageLaidOut() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float ratio = targetAspectRatio > 0 && !Float.isInfinite(targetAspectRatio) ? targetAspectRatio : bw / bh;
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = availableWidth;
        float height = width / ratio;
        if (height > availableHeight) {
            height = availableHeight;
            width = height * ratio;
        }
        float left = getPaddingLeft() + (availableWidth - width) / 2;
        float top = getPaddingTop() + (availableHeight - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropBoundsChanged(cropRect);
        }
        minScale = Math.max(width / bw, height / bh);
        Matrix matrix = new Matrix();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(cropRect.centerX() - bw * minScale / 2, cropRect.centerY() - bh * minScale / 2);
        setCurrentMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        }
        if (event.getPointerCount() > 1) {
            if (scaleEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            if (rotateEnabled) {
                float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                if (!Float.isNaN(lastAngle) && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    postRotate(angle - lastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                lastAngle = angle;
            }
        } else {
            lastAngle = Float.NaN;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastAngle = Float.NaN;
            wrapCropBounds(true);
        }
        return true;
    }

    /** The matrix that keeps the crop rectangle inside the image: scaled up and moved as little as needed. */
    private Matrix wrappedMatrix() {
        Matrix matrix = new Matrix(currentImageMatrix);
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        RectF inImage = cropInImage(matrix);
        float scale = Math.max(inImage.width() / bw, inImage.height() / bh);
        if (scale > 1f) {
            matrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            inImage = cropInImage(matrix);
        }
        float dx = inImage.left < 0 ? -inImage.left : inImage.right > bw ? bw - inImage.right : 0;
        float dy = inImage.top < 0 ? -inImage.top : inImage.bottom > bh ? bh - inImage.bottom : 0;
        float[] shift = {-dx, -dy};
        matrix.mapVectors(shift);
        matrix.postTranslate(shift[0], shift[1]);
        return matrix;
    }

    /** The bounds, in image pixels, of the crop rectangle under [matrix]. */
    private RectF cropInImage(Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(corners);
        RectF bounds = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            bounds.union(corners[i], corners[i + 1]);
        }
        return bounds;
    }

    private void wrapCropBounds(boolean animate) {
        final Matrix target = wrappedMatrix();
        if (!animate || wrapAnimDuration <= 0) {
            setCurrentMatrix(target);
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        currentImageMatrix.getValues(from);
        target.getValues(to);
        cancelAllAnimations();
        // The matrix values are blended linearly over the duration, whereas uCrop eases the move
        // and the scale with cubic easing curves.
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(animation -> {
            float f = (Float) animation.getAnimatedValue();
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = from[i] + (to[i] - from[i]) * f;
            }
            Matrix step = new Matrix();
            step.setValues(values);
            setCurrentMatrix(step);
        });
        wrapAnimator.start();
    }

    /** Crops what lies under the crop rectangle and writes it to the output Uri on a worker thread. */
    public void cropAndSaveImage(@NonNull final Bitmap.CompressFormat compressFormat, final int compressQuality,
                                 @NonNull final BitmapCropCallback callback) {
        cancelAllAnimations();
        if (bitmap == null || cropRect.isEmpty() || imageOutputUri == null) {
            callback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        wrapCropBounds(false);
        final Bitmap source = bitmap;
        final Uri output = imageOutputUri;
        final float scale = getCurrentScale();
        int width = Math.max(1, Math.round(cropRect.width() / scale));
        int height = Math.max(1, Math.round(cropRect.height() / scale));
        if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0 && (width > maxResultImageSizeX || height > maxResultImageSizeY)) {
            float resize = Math.min((float) maxResultImageSizeX / width, (float) maxResultImageSizeY / height);
            width = Math.max(1, Math.round(width * resize));
            height = Math.max(1, Math.round(height * resize));
        }
        final int outWidth = width;
        final int outHeight = height;
        final Matrix drawMatrix = new Matrix(currentImageMatrix);
        drawMatrix.postTranslate(-cropRect.left, -cropRect.top);
        drawMatrix.postScale(outWidth / cropRect.width(), outHeight / cropRect.height());
        RectF inImage = cropInImage(currentImageMatrix);
        final int offsetX = Math.round(inImage.left);
        final int offsetY = Math.round(inImage.top);
        // No EXIF data is copied into the written file, unlike uCrop, which copies the source's
        // EXIF into JPEG results.
        CROP_EXECUTOR.execute(() -> {
            try {
                Bitmap cropped = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                new Canvas(cropped).drawBitmap(source, drawMatrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
                try (OutputStream out = getContext().getContentResolver().openOutputStream(output)) {
                    if (out == null) {
                        throw new IOException("Can't write " + output);
                    }
                    cropped.compress(compressFormat, compressQuality, out);
                }
                cropped.recycle();
                mainHandler.post(() -> callback.onBitmapCropped(output, offsetX, offsetY, outWidth, outHeight));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> callback.onCropFailure(e));
            }
        });
    }
}
