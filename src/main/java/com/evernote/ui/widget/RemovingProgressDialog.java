package com.evernote.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while something is being removed or loaded.
 */
public class RemovingProgressDialog extends ProgressDialog {

    public RemovingProgressDialog(Context context) {
        super(context);
    }
}
