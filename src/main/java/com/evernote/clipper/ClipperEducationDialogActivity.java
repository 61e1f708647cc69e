package com.evernote.clipper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.obnevio.eldaren.R;

/**
 * Shows what the web clipper does in a dialog; closing the dialog closes the screen.
 */
public class ClipperEducationDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.clipper_education_title)
                .setMessage(R.string.clipper_education_text)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
