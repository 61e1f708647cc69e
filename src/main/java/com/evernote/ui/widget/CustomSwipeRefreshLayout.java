package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Default distance in px, from the top, at which the refresh spinner rests: 64dp.
     */
    public static final int DEFAULT_PROGRESS_END_OFFSET = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 64, Resources.getSystem().getDisplayMetrics());

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
