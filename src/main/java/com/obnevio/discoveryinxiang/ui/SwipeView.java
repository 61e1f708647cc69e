/*
 * A row whose content slides 96 dp to the left on a left swipe, revealing space on the right, and
 * slides back on a right swipe. A Scroller animates the slide and computeScroll applies each
 * frame. A touch that never moves past the touch slop becomes a click.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import text2.AppUtils2;

public class SwipeView extends ConstraintLayout {

    private Scroller scroller;
    /**
     * Set as soon as an open or close animation starts, not when it finishes.
     */
    private boolean isOpen;
    private float downX;
    private int totalDeltaX;
    private boolean isSlideable;
    private boolean isDragged;

    public SwipeView(Context context) {
        super(context);

        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new Scroller(context);
    }

    /**
     * Jumps straight back to the closed position with no animation.
     */
    public void close() {
        if (!isOpen) return;

        isOpen = false;
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // While the scroller is running, applies its position and requests another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSlideable) return super.onTouchEvent(event);
        int currX = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            totalDeltaX = 0;
            isDragged   = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // downX stays fixed, so each move measures the offset from the down point. For example,
            // down at 100 and moves at 90 then 80 give -10, then -20.
            totalDeltaX = (int) (currX - downX);
            // Movement within the touch slop does not count. Past it, the direction decides
            // whether to open or close, and isOpen ensures a gesture starts at most one animation
            // in each direction.
            if (Math.abs(totalDeltaX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                isDragged = true;
                if (totalDeltaX < 0 && !isOpen) {
                    // Animates scrollX from 0 to 96 dp over 300 ms; a positive scroll shifts the
                    // content to the left.
                    scroller.startScroll(0, 0, AppUtils2.dpToPx(getContext(), 96.0f),0, 300);
                    invalidate();
                    isOpen = true;
                } else if (totalDeltaX > 0 && isOpen) {
                    scroller.startScroll(AppUtils2.dpToPx(getContext(), 96.0f),0,-AppUtils2.dpToPx(getContext(), 96.0f),0, 300);
                    invalidate();
                    isOpen = false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A gesture that never passed the slop is treated as a tap.
            if (!isDragged) {
                performClick();
            }
        }
        // Consumes every event while slideable, so the view keeps receiving the move and up events
        // of the gesture.
        return true;
        
    }

    public void setIsSlideable(boolean isSlideable) {
        this.isSlideable = isSlideable;
    }
}
