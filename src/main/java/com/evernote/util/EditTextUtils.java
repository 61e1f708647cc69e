/*
 * Replaces an EditText's text and puts the cursor after the last character, logging a warning
 * instead of failing when the field is null.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import logging.TaggedLogger;

public class EditTextUtils {
    protected static final TaggedLogger logger;

    static {
        String simpleName = EditTextUtils.class.getSimpleName();
        logger = TaggedLogger.forName(simpleName);
    }

    public static void setTextAndSelectToEnd(@Nullable EditText editText, @Nullable String text) {
        if (editText == null) {
            logger.warnWithThrowable("setTextAndSetSelectionToEnd - editText is null; aborting", null);
        } else if (TextUtils.isEmpty(text)) {
            logger.debugWithThrowable("setTextAndSetSelectionToEnd - text is empty", null);
            editText.setText("");
            editText.setSelection(0);
        } else {
            editText.setText(text);
            // The length is read back from the field after setText rather than from text, so the
            // cursor goes to the end of what the field now holds.
            editText.setSelection(editText.getText().length());
        }

    }
}
