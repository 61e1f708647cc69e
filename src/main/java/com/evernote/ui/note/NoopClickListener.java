/*
 * Click listener with no effect for any button; the fragment argument is not kept.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    NoopClickListener(SingleNoteFragment singleNoteFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
