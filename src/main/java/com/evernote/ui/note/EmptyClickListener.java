/*
 * Click listener with no effect. The fragment argument is accepted but not stored.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    EmptyClickListener(SingleNoteFragment singleNoteFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
