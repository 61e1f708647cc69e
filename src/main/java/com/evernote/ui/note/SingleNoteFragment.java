package com.evernote.ui.note;

import android.os.Bundle;

import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;

import logging.Logger;
import model.LinkedNotebookModel;

/**
 * Base of the fragments that show one note: holds the note's identity (guid, notebook, linked
 * state), its reminder and share state, and the progress shown while the note is worked on.
 */
public abstract class SingleNoteFragment extends EvernoteFragment {

    public static final Logger LOGGER = Logger.forClass(SingleNoteFragment.class);

    /** Lock state of the open note. */
    public static class LockState {
        public boolean updateLaterDismissed;
    }

    /** What the open note allows and where it lives. */
    public static class NoteState {
        public boolean readOnly;
        public boolean needsPermission;
        public boolean isSpace;
        public boolean isVelviTraNote;
        public boolean shared;

        public boolean isShared() {
            return shared;
        }
    }

    /** Result of a reminder change made in the background. */
    public abstract static class ReminderCallback {
        public abstract void onResult(Exception exception);
    }

    @State
    public String mNoteGuid;
    @State
    public String mNotebookGuid;
    @State
    public String mLinkedNotebookGuid;
    public LinkedNotebookModel mLinkedNotebook;
    @State
    public boolean mIsLinked;
    public int mBusinessId;
    public int mNoteUsn;
    public String noteTitle;
    public String notebookName;
    public final NoteState noteState = new NoteState();
    public final LockState lockState = new LockState();
    public com.evernote.note.Reminder mReminder;
    protected boolean noteReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    public String getNoteGuid() {
        return mNoteGuid;
    }

    public String getGuid() {
        return mNoteGuid;
    }

    public void setNoteGuid(String guid) {
        mNoteGuid = guid;
    }

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    public String getLinkedNotebookGuid() {
        return mLinkedNotebookGuid;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    public boolean isLinkedNotebook() {
        return mIsLinked;
    }

    public boolean isBusiness() {
        return mBusinessId > 0;
    }

    public boolean isNoteReady() {
        return noteReady;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    /** Refreshes the reminder views from {@link #mReminder}; the note views override it. */
    public void updateReminderUi() {
    }

    /** Fills the note's attachments and their selection items; the editors override it. */
    public <I> void collectAttachments(ArrayList<Attachment> attachments, ArrayList<I> items) {
    }

    public void showProgress() {
        setWindowFocusProgress(true);
    }

    public void hideProgress() {
        setWindowFocusProgress(false);
    }
}
