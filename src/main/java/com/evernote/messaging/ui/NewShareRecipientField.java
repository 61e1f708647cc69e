/*
 * A RecipientField with no behaviour of its own; both constructors pass straight to the matching
 * RecipientField constructors.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recipient field of the start-sharing screen.
 */
public class NewShareRecipientField extends RecipientField {

    public NewShareRecipientField(Context context) {
        super(context);
    }

    public NewShareRecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
