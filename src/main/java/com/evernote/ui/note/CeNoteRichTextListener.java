package com.evernote.ui.note;

/**
 * Set on the CE rich-text composer by the note fragment: asked before the composer starts editing,
 * so the fragment can send the edit elsewhere (e.g. to a separate activity on a landscape tablet).
 */
public interface CeNoteRichTextListener {

    /** Returns true when the fragment took over the edit and the composer must not start editing. */
    boolean interceptEdit();
}
