/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to
 * AppCompatEditText.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of a search bar.
 */
public class ActionModeListeningEditText extends AppCompatEditText {

    public ActionModeListeningEditText(Context context) {
        super(context);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs) {
        // Layout inflation calls this constructor, passing the attributes set in XML.
        super(context, attrs);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
