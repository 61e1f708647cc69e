/*
 * A ScrollView that passes each scroll position change on to at most one listener. The listener is
 * called from onScrollChanged after the platform's own handling runs, with the new and old scroll
 * offsets.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of the note editor; tells a listener each time it scrolls.
 */
public class StretchScrollView extends ScrollView {

    /** Hears the scroll position change. */
    public interface ScrollListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Only one listener is held. Setting another replaces it, and setting null stops the calls.
     */
    private ScrollListener scrollListener;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The platform's handling runs first. The listener then gets the same four values
        // unchanged.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
