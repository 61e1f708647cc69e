/*
 * Adds nothing to AppCompatEditText: its three constructors pass their arguments unchanged to the
 * matching superclass constructors, so the field inflates from XML and behaves exactly as the base
 * class.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text of a recipient field.
 */
public class BackspaceEditText extends AppCompatEditText {

    public BackspaceEditText(Context context) {
        super(context);
    }

    public BackspaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackspaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
