/*
 * Clips a frame layout and its children to a rounded rectangle by installing an outline provider
 * and turning on outline clipping. The corner radius is recomputed from the view's current height
 * each time the outline is requested.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Frame layout whose content is clipped to rounded corners (radius: half the height, at most
 * 8dp).
 */
public class RoundedFrameLayout extends FrameLayout {

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 8dp to pixels with the display density; at density 3.0 this is 24px.
        final float maxRadius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // A 30px-tall view gets radius min(24, 15) = 15, giving fully round ends. Taller
                // views stay at the 24px cap.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        Math.min(maxRadius, view.getHeight() / 2f));
            }
        });
        setClipToOutline(true);
    }
}
