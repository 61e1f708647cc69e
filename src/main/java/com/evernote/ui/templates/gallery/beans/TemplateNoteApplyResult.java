package com.evernote.ui.templates.gallery.beans;

/**
 * A template applied as a note: the note's guid, whether the note was newly created, and whether
 * it is a super note.
 */
public class TemplateNoteApplyResult extends TemplateApplyResult {

    private final String noteGuid;
    private final boolean newNote;
    private final boolean superNote;

    public TemplateNoteApplyResult(String noteGuid, boolean newNote, boolean superNote) {
        this.noteGuid = noteGuid;
        this.newNote = newNote;
        this.superNote = superNote;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public boolean isNewNote() {
        return newNote;
    }

    public boolean isSuperNote() {
        return superNote;
    }
}
