/*
 * Editor focus listener that refreshes the options menu on each change, enters edit mode on gain,
 * and on loss clears the saved-state flag and refreshes a showing editor helper for standard
 * notes.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class NewNoteFocusListener implements View.OnFocusChangeListener {


    NewNoteFocusListener(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((EvernoteFragmentActivity) fragment.mActivity).invalidateOptionsMenu();
        if (hasFocus) {
            fragment.enterEditMode(false);
        } else {
            fragment.isFromSavedState = false;
            if (fragment.isStandardNote() && fragment.editorHelper.isShowing()) {
                // The flag tells refresh whether the content view is the RichTextComposerCe
                // editor.
                fragment.editorHelper.refresh(fragment.mEditTextContent instanceof RichTextComposerCe);
            }

        }
        // Runs after either branch, on gain and on loss.
        fragment.hasLockCallback();
    }
}
