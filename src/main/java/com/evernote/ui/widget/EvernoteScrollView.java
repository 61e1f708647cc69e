/*
 * Each constructor forwards its arguments unchanged to ScrollView, so the view measures, scrolls
 * and inflates from XML exactly as the platform class does.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's vertical scroll view.
 */
public class EvernoteScrollView extends ScrollView {

    public EvernoteScrollView(Context context) {
        super(context);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
