package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image whose drawable is a TransitionDrawable of two states (working and done); the
 * transitions between them take the platform's short animation time.
 */
public class MaterialProgressSpinner extends AppCompatImageView {

    public MaterialProgressSpinner(Context context) {
        super(context);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int duration() {
        return getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Fades from the first state to the second. */
    public void startTransition() {
        ((TransitionDrawable) getDrawable()).startTransition(duration());
    }

    /** Fades back to the first state. */
    public void reverseTransition() {
        ((TransitionDrawable) getDrawable()).reverseTransition(duration());
    }
}
