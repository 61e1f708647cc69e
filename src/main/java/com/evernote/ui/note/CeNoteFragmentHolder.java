/*
 * Wraps a CeNoteFragment as a NoteHistoryTarget and adds no behaviour of its own.
 */
package com.evernote.ui.note;

class CeNoteFragmentHolder implements NoteHistoryTarget {

    final CeNoteFragment fragment;

    CeNoteFragmentHolder(CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
