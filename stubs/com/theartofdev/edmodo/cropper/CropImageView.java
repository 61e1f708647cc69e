// Stand-in for Android-Image-Cropper's CropImageView: shows an image with a movable, resizable crop window (optionally of a fixed aspect ratio) and saves the part inside it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Where the cropped image was saved, or why saving failed. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final ImageView imageView;
    private final Overlay overlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX;
    private int aspectRatioY;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlay = new Overlay(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        overlay.resetWindow = true;
        overlay.invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        overlay.invalidate();
    }

    /** Fixes the crop window to aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        overlay.resetWindow = true;
        overlay.invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Writes the crop to saveUri on a worker thread, then tells the listener on the main thread. */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat, final int saveCompressQuality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final Rect crop = cropRectInBitmap();
        SAVE_EXECUTOR.execute(() -> {
            CropResult result;
            try {
                if (source == null || crop == null) {
                    throw new IllegalStateException("No image to crop");
                }
                Bitmap cropped = resize(Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height()), reqWidth, reqHeight, options);
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    if (out == null) {
                        throw new IOException("Can't write " + saveUri);
                    }
                    cropped.compress(saveCompressFormat, saveCompressQuality, out);
                }
                result = new CropResult(saveUri, null);
            } catch (IOException | RuntimeException e) {
                result = new CropResult(null, e);
            }
            final CropResult done = result;
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(this, done);
                }
            });
        });
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE || options == RequestSizeOptions.SAMPLING) {
            return bitmap;
        }
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (options == RequestSizeOptions.RESIZE_INSIDE && scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Where the image is drawn inside this view. */
    private RectF imageRect() {
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        return rect;
    }

    private Rect cropRectInBitmap() {
        RectF image = imageRect();
        if (image == null || overlay.window.isEmpty() || image.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / image.width();
        int left = Math.max(0, Math.round((overlay.window.left - image.left) * scale));
        int top = Math.max(0, Math.round((overlay.window.top - image.top) * scale));
        int right = Math.min(bitmap.getWidth(), Math.round((overlay.window.right - image.left) * scale));
        int bottom = Math.min(bitmap.getHeight(), Math.round((overlay.window.bottom - image.top) * scale));
        return right > left && bottom > top ? new Rect(left, top, right, bottom) : null;
    }

    private final class Overlay extends View {
        final RectF window = new RectF();
        boolean resetWindow = true;
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint lines = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dim = new Paint();
        private final float touchRadius;
        private int dragCorner = -1;
        private boolean moving;
        private float lastX;
        private float lastY;

        Overlay(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            touchRadius = 24 * density;
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3 * density);
            border.setColor(0xAAFFFFFF);
            lines.setStyle(Paint.Style.STROKE);
            lines.setStrokeWidth(density);
            lines.setColor(0xAAFFFFFF);
            dim.setColor(0x77000000);
        }

        private float ratio() {
            return aspectRatioX > 0 && aspectRatioY > 0 ? (float) aspectRatioX / aspectRatioY : 0f;
        }

        private void initWindow(RectF image) {
            float width = image.width() * 0.8f;
            float height = image.height() * 0.8f;
            float ratio = ratio();
            if (ratio > 0) {
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            window.set(image.centerX() - width / 2, image.centerY() - height / 2, image.centerX() + width / 2, image.centerY() + height / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF image = imageRect();
            if (image == null || image.isEmpty()) {
                return;
            }
            if (resetWindow || window.isEmpty()) {
                resetWindow = false;
                initWindow(image);
            }
            Path outside = new Path();
            outside.addRect(window, Path.Direction.CW);
            outside.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.save();
            canvas.clipRect(image);
            canvas.drawPath(outside, dim);
            canvas.restore();
            if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && (moving || dragCorner >= 0))) {
                for (int i = 1; i < 3; i++) {
                    float x = window.left + window.width() * i / 3;
                    float y = window.top + window.height() * i / 3;
                    canvas.drawLine(x, window.top, x, window.bottom, lines);
                    canvas.drawLine(window.left, y, window.right, y, lines);
                }
            }
            border.setColor(Color.WHITE);
            canvas.drawRect(window, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF image = imageRect();
            if (image == null || !isEnabled()) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragCorner = corner(x, y);
                    moving = dragCorner < 0 && window.contains(x, y);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return dragCorner >= 0 || moving;
                case MotionEvent.ACTION_MOVE:
                    if (dragCorner >= 0) {
                        resize(dragCorner, x, y, image);
                    } else if (moving) {
                        float dx = Math.max(image.left - window.left, Math.min(image.right - window.right, x - lastX));
                        float dy = Math.max(image.top - window.top, Math.min(image.bottom - window.bottom, y - lastY));
                        window.offset(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragCorner = -1;
                    moving = false;
                    invalidate();
                    return true;
                default:
                    return false;
            }
        }

        /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
        private int corner(float x, float y) {
            float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.right, window.bottom}, {window.left, window.bottom}};
            for (int i = 0; i < corners.length; i++) {
                if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Only the four corners resize the window here, with a floor of twice the 24 dp touch
         * radius; the library's view also lets each edge be dragged on its own.
         */
        private void resize(int corner, float x, float y, RectF image) {
            float minSize = touchRadius * 2;
            float fixedX = corner == 0 || corner == 3 ? window.right : window.left;
            float fixedY = corner == 0 || corner == 1 ? window.bottom : window.top;
            float limitX = corner == 0 || corner == 3 ? image.left : image.right;
            float limitY = corner == 0 || corner == 1 ? image.top : image.bottom;
            float width = Math.max(minSize, Math.min(Math.abs(x - fixedX), Math.abs(limitX - fixedX)));
            float height = Math.max(minSize, Math.min(Math.abs(y - fixedY), Math.abs(limitY - fixedY)));
            float ratio = ratio();
            if (ratio > 0) {
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = corner == 0 || corner == 3 ? fixedX - width : fixedX;
            float top = corner == 0 || corner == 1 ? fixedY - height : fixedY;
            window.set(left, top, left + width, top + height);
        }
    }
}
