/*
 * Delete confirmation handler: it removes dialog 2103, then queries notes for the fragment's
 * selected guids and subscribes a NoteDeletionObserver holding the fragment and two new empty
 * maps.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelper;

import java.util.HashMap;

class NoteListDeleteListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListDeleteListener(final NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(2103);

        HashMap resultMap = new HashMap<>();
        HashMap extraMap = new HashMap<>();
        // The selection is copied into a new map, so later changes to selectedNoteGuids do not
        // alter this query's input.
        VelviTraDbHelper.INSTANCE.queryNotes(new HashMap<>(fragment.selectedNoteGuids))
                .subscribe(new NoteDeletionObserver(fragment, resultMap, extraMap));
    }
}
