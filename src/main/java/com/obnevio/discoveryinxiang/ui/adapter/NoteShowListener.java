/*
 * Receives a NoteFeedsItem reported as shown; PublicNoteAdapter implements it to send show_note
 * events.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

public interface NoteShowListener {
    void onNoteShown(NoteFeedsItem note);
}
