/*
 * Caps a RelativeLayout's measured width at a value set in code by narrowing the width spec before
 * the normal measure pass. The cap starts at 0, meaning no limit, until setMaxWidth is called.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that is never measured wider than the width set with setMaxWidth (no limit when unset).
 */
public class MaxWidthRelativeLayout extends RelativeLayout {

    private int maxWidth;

    public MaxWidthRelativeLayout(Context context) {
        super(context);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Requesting layout makes a new cap apply on the next measure instead of waiting for some
        // unrelated layout.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && width > maxWidth) {
            // With a spec width of 800 and a cap of 600, the layout is measured against 600 in the
            // same mode. Widths at or under the cap pass through unchanged.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
