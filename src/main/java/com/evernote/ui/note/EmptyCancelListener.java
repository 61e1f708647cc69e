/*
 * Cancel listener that does nothing. It takes a fragment but keeps no reference to it.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    EmptyCancelListener(SingleNoteFragment singleNoteFragment) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
