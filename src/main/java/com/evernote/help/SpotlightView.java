/*
 * Draws a dim colour over the whole view, then cuts a clear hole for each added spotlight. Each
 * spotlight is found by view id when the overlay draws, placed in the overlay's own coordinates,
 * grown by its padding and erased with a clearing paint. A target that is missing or hidden at
 * draw time gets no hole. Subclassed options replace only the hole shape.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimmed overlay with clear holes over the views it spotlights.
 */
public class SpotlightView extends View {

    /** One spotlighted view of an activity, found by id when the overlay is drawn. */
    public static class SpotlightOptions {
        protected final Activity activity;
        protected final int viewId;
        protected final int padding;

        public SpotlightOptions(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
            // Padding is 8 dp turned into whole pixels: at density 2.0 it is 16 px, at 1.5 it is
            // 12 px.
            this.padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        }

        /** The target's bounds in the coordinates of overlay, or null when it is not shown. */
        RectF getBounds(View overlay) {
            View target = activity.findViewById(viewId);
            if (target == null || !target.isShown()) {
                return null;
            }
            int[] targetPos = new int[2];
            int[] overlayPos = new int[2];
            target.getLocationOnScreen(targetPos);
            overlay.getLocationOnScreen(overlayPos);
            // Subtracting the overlay's screen position gives the target's offset inside the
            // overlay. A 48x48 target at screen (100,300) under an overlay at (0,80) sits at
            // (100,220); with 16 px padding the rectangle is (84,204)-(164,284).
            float left = targetPos[0] - overlayPos[0];
            float top = targetPos[1] - overlayPos[1];
            return new RectF(left - padding, top - padding, left + target.getWidth() + padding,
                    top + target.getHeight() + padding);
        }

        void drawHole(Canvas canvas, RectF bounds, Paint paint) {
            // The radius is half the larger side of the padded bounds, centred on them: bounds of
            // 80x40 give a circle of radius 40.
            float radius = Math.max(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        }
    }

    private final List<SpotlightOptions> spotlights = new ArrayList<>();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dimColor = 0xB3000000;

    public SpotlightView(Context context) {
        this(context, null);
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setColor(Color.TRANSPARENT);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A software layer gives the view its own buffer, so the CLEAR paint erases the dim colour
        // to transparency and the screen behind shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void addSpotlight(SpotlightOptions options) {
        spotlights.add(options);
        invalidate();
    }

    public void clearSpotlights() {
        spotlights.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dim colour is drawn first so the holes drawn after it can clear it; the other order
        // would leave no hole.
        canvas.drawColor(dimColor);
        for (SpotlightOptions options : spotlights) {
            RectF bounds = options.getBounds(this);
            if (bounds != null) {
                options.drawHole(canvas, bounds, holePaint);
            }
        }
    }
}
