package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The spotlight overlay of tutorial dialogs: its holes are rounded rectangles around the targets,
 * or circles when a builder asks for them.
 */
public class RectSpotlightView extends SpotlightView {

    /** A spotlight over one view of activity: a rounded rectangle unless set circular. */
    public static class RectSpotlightBuilder extends SpotlightView.SpotlightOptions {
        private boolean circular;

        public RectSpotlightBuilder(Activity activity, int viewId) {
            super(activity, viewId);
        }

        public RectSpotlightBuilder setCircular(boolean circular) {
            this.circular = circular;
            return this;
        }

        @Override
        void drawHole(Canvas canvas, RectF bounds, Paint paint) {
            if (circular) {
                super.drawHole(canvas, bounds, paint);
            } else {
                canvas.drawRoundRect(bounds, padding, padding, paint);
            }
        }
    }

    public RectSpotlightView(Context context) {
        super(context);
    }

    public RectSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
