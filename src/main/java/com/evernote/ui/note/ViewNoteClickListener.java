/*
 * Dialog button handler that opens the note with the given GUID, then finishes the fragment's
 * activity.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.view.menu.a_2;

import com.evernote.util.ServiceLocator;

import eldaren.nav.EldarenIntents;

class ViewNoteClickListener implements DialogInterface.OnClickListener {

    final CeNoteFragment fragment;

    final String guid;

    ViewNoteClickListener(CeNoteFragment anotherFragment, String guid) {
        fragment = anotherFragment;
        this.guid = guid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = ServiceLocator.accountManager().getAccount().getHelperSet().getViewNoteIntent(guid, true);
        // When the account's helper set returns no view intent, one is built with the VIEW_NOTE
        // action, the note activity class, the GUID under note_guid and FLAG_ACTIVITY_CLEAR_TOP.
        if (intent == null) {
            intent = a_2.intentFor("com.obnevio.action.VIEW_NOTE");
            intent.setClass(fragment.getContext(), EldarenIntents.NoteRouter.getNoteActivity());
            intent.putExtra("note_guid", guid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        fragment.startActivity(intent);
        // The activity finishes right after the note activity is started.
        fragment.finishActivity();
    }
}
