/*
 * Clips the image to an outline that an outline provider rebuilds from the view's current size and
 * the oval and corner-radius fields. Each setter stores its value and invalidates the outline so
 * the provider runs again.
 */
package com.evernote.ui.rounded;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.DimenRes;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped to an oval or to a rectangle with rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {

    private boolean oval;
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (oval) {
                    // The oval fills the bounds, so a 100 by 50 view gets an ellipse, not a
                    // circle.
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            }
        });
        // Without this the outline would only shape the shadow; with it, drawing is cut to the
        // outline.
        setClipToOutline(true);
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateOutline();
    }

    /**
     * Rounds the corners by the given dimension.
     */
    public void setCornerRadius(@DimenRes int radiusRes) {
        // Resolves the dimension resource to pixels for the current display.
        cornerRadius = getResources().getDimension(radiusRes);
        invalidateOutline();
    }
}
