package com.evernote.ui;

import android.view.View;

import com.evernote.ui.note.SingleNoteFragment;

import logging.TaggedLogger;

/**
 * Base of the read-only note views: the view that shows the note's content, whether that content
 * is loaded, and the loading state shown meanwhile.
 */
public abstract class NoteViewFragment extends SingleNoteFragment {

    public static final TaggedLogger LOG = TaggedLogger.forClass(NoteViewFragment.class);

    /** The view the note's content is drawn in. */
    public View noteContentView;
    public boolean contentLoaded;
    public boolean isLinked;
    public String linkedNotebookGuid;
    /** The app data the note's draft is loaded with. */
    public android.os.Bundle draftExtras;

    /** Refreshes the views from the loaded note; the views override it. */
    public void updateViews() {
    }

    /** Public for the loaders of the note views. */
    @Override
    public void onNoteLoaded() {
        super.onNoteLoaded();
    }
}
