package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obnevio.eldaren.R;

/**
 * Container of a search field: holds the EditText (R.id.edit_text) that {@link #getEditText()}
 * gives once {@link #prepare()} ran.
 */
public class EditTextContainerView extends FrameLayout {

    private EditText editText;

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Finds the field; call after inflation, before {@link #getEditText()}. */
    public void prepare() {
        editText = findViewById(R.id.edit_text);
    }

    public EditText getEditText() {
        return editText;
    }
}
