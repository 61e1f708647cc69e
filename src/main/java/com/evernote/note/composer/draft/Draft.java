package com.evernote.note.composer.draft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import savesource.SaveSource;

/** A NoteDraft that a NoteDraftJob loads and saves, marked with what saves it. */
public class Draft extends NoteDraft {
    private SaveSource saveSource;

    public Draft(NoteMetaInfo metaInfo, File contentFile, ArrayList<String> tagNames, boolean commonEditor,
            Callable<List<DraftResource>> resourceLoader) {
        super(metaInfo, contentFile, tagNames, commonEditor, resourceLoader);
    }

    public void setSaveSource(SaveSource saveSource) {
        this.saveSource = saveSource;
    }

    /** What saves the draft; null when the saver did not say. */
    public SaveSource getSaveSource() {
        return saveSource;
    }
}
