package com.evernote.note.composer.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The views the native composer is built from. */
public final class Views {

    private Views() {
    }

    /** An editable text block of the native composer. */
    public static class ComposerView extends EditText {
        public ComposerView(Context context) {
            super(context);
        }

        public ComposerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
