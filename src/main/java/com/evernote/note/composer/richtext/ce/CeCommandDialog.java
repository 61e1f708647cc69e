/*
 * Builds an alert dialog with one text field. Pressing OK hands the field's text, exactly as
 * typed, to the composer's web view. The page's result is discarded, and with no composer set, OK
 * just closes the dialog.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.helper.ENAlertDialogBuilder;

/**
 * A testing dialog of the rich-text editor: the JavaScript typed in is run in the editor's web
 * view.
 */
public class CeCommandDialog extends DialogFragment {
    /**
     * Set only through setComposer and not kept in the fragment's saved state, so a re-created
     * dialog has none until it is set again.
     */
    private RichTextComposerCe composer;

    public CeCommandDialog setComposer(RichTextComposerCe composer) {
        this.composer = composer;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        return new ENAlertDialogBuilder(requireContext())
                .setTitle("CE command")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (composer != null) {
                        composer.webView.evaluateJavascript(input.getText().toString(), null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
