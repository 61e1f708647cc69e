/*
 * Hides by translation rather than by changing size or visibility, so the layout keeps its place
 * in its parent's layout. hide works out an offset from the slide direction and the layout's
 * current bounds, and show puts both translations back to zero. Each move first cancels any
 * running animation, so the last call wins. The expanded flag records the state last asked for,
 * and it is set before the move starts.
 */
package com.evernote.ui.skittles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import logging.TaggedLogger;

/**
 * A layout that slides out of its parent toward one side when hidden and back in when shown.
 */
public class SlideOutLayout extends LinearLayout {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SlideOutLayout.class);

    /**
     * Length of each animated slide, in milliseconds.
     */
    private static final long SLIDE_MILLIS = 200;

    /** The side the layout leaves its parent by. */
    public enum SlideOutDirection {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * DOWN unless setSlideOutDirection changes it. Only hide reads it, so a change made while
     * hidden applies from the next hide.
     */
    private SlideOutDirection slideOutDirection = SlideOutDirection.DOWN;
    private boolean expanded = true;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideOutDirection(SlideOutDirection direction) {
        slideOutDirection = direction;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Always animates; call show or hide with false for an instant move.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            show(true);
        } else {
            hide(true);
        }
    }

    public void show(boolean animate) {
        expanded = true;
        slideTo(0, 0, animate);
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animate) {
        expanded = false;
        View parent = getParent() instanceof View ? (View) getParent() : null;
        // Offsets put the far edge just past the parent. Example for DOWN in a 1000 px tall parent
        // with top 800: translationY becomes 200, so the top edge meets the parent's bottom. UP
        // with bottom 300 gives -300. Without a View parent, DOWN and RIGHT use the layout's own
        // size instead.
        switch (slideOutDirection) {
            case UP:
                slideTo(0, -getBottom(), animate);
                break;
            case DOWN:
                slideTo(0, parent != null ? parent.getHeight() - getTop() : getHeight(), animate);
                break;
            case LEFT:
                slideTo(-getRight(), 0, animate);
                break;
            case RIGHT:
                slideTo(parent != null ? parent.getWidth() - getLeft() : getWidth(), 0, animate);
                break;
        }
    }

    private void slideTo(float x, float y, boolean animate) {
        // Cancelling first stops an earlier slide from continuing after an instant move or a slide
        // the other way.
        animate().cancel();
        if (animate) {
            // The view's property animator starts on its own, so no start call is needed.
            animate().translationX(x).translationY(y).setDuration(SLIDE_MILLIS);
        } else {
            setTranslationX(x);
            setTranslationY(y);
        }
    }
}
