/*
 * Contract for objects given a MotionEvent that return a boolean for interception.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchInterceptor {
    public boolean interceptTouchEvent(MotionEvent ev);
}
