/*
 * Holds at most one touch interceptor, set through setTouchInterceptor, and checks it before
 * RelativeLayout's own interception logic on each intercept pass.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that shows every touch to a {@link TouchInterceptor} first; when the interceptor
 * returns true, the touch goes no further.
 */
public class InterceptableRelativeLayout extends RelativeLayout {

    private TouchInterceptor touchInterceptor;

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null turns interception off; a later call replaces the earlier interceptor.
     */
    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes the layout take the gesture from its children: they get
        // ACTION_CANCEL and the following events go to this layout's onTouchEvent.
        if (touchInterceptor != null && touchInterceptor.interceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
