package capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import image.ImageHandler;

/**
 * Draws the whole content of a web view (not just the part on screen) into one tall bitmap, for
 * the long-image preview of a note. The capture runs on the main thread after the start delay;
 * the callback hears onStart at once, then onCaptured or onError.
 */
public class LongImageCapturer implements ImageHandler {
    /** The content has no size yet. */
    public static final int ERROR_EMPTY = 1;
    /** Not enough memory for the bitmap. */
    public static final int ERROR_MEMORY = 2;

    private final Context context;
    private final View webView;
    private final int contentHeight;
    private final int contentWidth;
    private final CaptureCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean processing;
    private boolean active;

    private LongImageCapturer(Builder builder) {
        context = builder.context;
        webView = builder.webView;
        contentHeight = builder.contentHeight;
        contentWidth = builder.contentWidth;
        callback = builder.callback;
    }

    @Override
    public void start(long delayMillis) {
        processing = true;
        active = true;
        if (callback != null) {
            callback.onStart();
        }
        handler.postDelayed(this::capture, delayMillis);
    }

    @Override
    public boolean isProcessing() {
        return processing;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void complete() {
        active = false;
    }

    /** Content sizes are in CSS pixels; the bitmap is in device pixels, as wide as the view. */
    private void capture() {
        float density = context.getResources().getDisplayMetrics().density;
        int width = webView.getWidth() > 0 ? webView.getWidth() : Math.round(contentWidth * density);
        int height = Math.max(webView.getHeight(), Math.round(contentHeight * density));
        Bitmap bitmap = null;
        int error = 0;
        if (width <= 0 || height <= 0) {
            error = ERROR_EMPTY;
        } else {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                webView.draw(new Canvas(bitmap));
            } catch (OutOfMemoryError e) {
                error = ERROR_MEMORY;
            }
        }
        processing = false;
        if (callback == null) {
            return;
        }
        if (error != 0) {
            callback.onError(error, "long image of " + width + "x" + height + " failed");
        } else {
            callback.onCaptured(bitmap);
        }
    }

    public static class Builder {
        private final Context context;
        private final View webView;
        private final int contentHeight;
        private final int contentWidth;
        private CaptureCallback callback;

        public Builder(Context context, View webView, int contentHeight, int contentWidth) {
            this.context = context;
            this.webView = webView;
            this.contentHeight = contentHeight;
            this.contentWidth = contentWidth;
        }

        public Builder setCallback(CaptureCallback callback) {
            this.callback = callback;
            return this;
        }

        public LongImageCapturer build() {
            return new LongImageCapturer(this);
        }
    }
}
