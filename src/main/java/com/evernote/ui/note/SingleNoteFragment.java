package com.evernote.ui.note;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;

import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import model.LinkedNotebookModel;
import share.NoteType;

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

    public String getTitle() {
        return noteTitle;
    }

    /** Refreshes the reminder views from {@link #mReminder}; the note views override it. */
    public void updateReminderUi() {
    }

    /** Fills the note's attachments and their selection items; the editors override it. */
    public <I> void collectAttachments(ArrayList<Attachment> attachments, ArrayList<I> items) {
    }

    /** The layout {@link #createRootView} inflates. */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return createRootView(inflater, container, savedInstanceState);
    }

    /** Inflates {@link #getLayoutId()}; the note views add their parts to it. */
    protected ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(getLayoutId(), container, false);
    }

    /** Menu of the note screen; 0 when the view has none. */
    protected int getOptionsMenuResId() {
        return 0;
    }

    public NoteType getNoteType() {
        return NoteType.DEFAULT;
    }

    /** The title as shown on the toolbar. */
    public String getDisplayTitle() {
        return noteTitle;
    }

    public void updateToolbarTitle() {
        String title = getDisplayTitle();
        if (title != null) {
            updateTitle(title);
        }
    }

    protected void onTitleChanged(String title) {
        noteTitle = title;
        updateToolbarTitle();
    }

    public void onTextChanged2(String notebookName) {
        this.notebookName = notebookName;
    }

    /** The note's data is loaded: the note is ready from here on. */
    protected void onNoteLoaded() {
        noteReady = true;
    }

    protected void onNoteOpened() {
    }

    protected void onNoteContentRendered() {
    }

    public void onNoteRevisionChanged(String guid, long rev) {
    }

    public boolean isInEditMode() {
        return false;
    }

    public boolean isEditingDisabled() {
        return noteState.readOnly;
    }

    protected boolean canEdit() {
        return !noteState.readOnly;
    }

    /** The note's text content; the note views that hold it override it. */
    public String getContentText() throws java.io.IOException {
        return null;
    }

    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        collectAttachments(list, new ArrayList<>());
        return list;
    }

    public void openAttachment(Attachment attachment, boolean openReadOnly) {
        viewAttachment(attachment, openReadOnly, false);
    }

    public void showAttachment(Attachment attachment) {
        openAttachment(attachment, true);
    }

    /** Opens the attachment in an app that views its type; writing is granted only when not read-only. */
    public void viewAttachment(Attachment attachment, boolean openReadOnly, boolean useRemoteResource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(attachment.getUri(), attachment.mMime);
        intent.addFlags(openReadOnly ? Intent.FLAG_GRANT_READ_URI_PERMISSION
                : Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.error("viewAttachment: no app for " + attachment.mMime, e);
        }
    }

    /** Shares the note's text content. */
    protected void onNoteShareClicked() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getDisplayTitle());
            intent.putExtra(Intent.EXTRA_TEXT, getContentText());
            startActivity(Intent.createChooser(intent, getDisplayTitle()));
        } catch (Exception e) {
            LOGGER.error("onNoteShareClicked: share failed", e);
        }
    }

    public void prepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            onPrepareItemMenu(menu, menu.getItem(i));
        }
    }

    protected void onPrepareItemMenu(Menu menu, MenuItem item) {
    }

    protected void updateMenuItem(MenuItem menuItem, boolean z) {
    }

    protected boolean handleMenuItem2(MenuItem item) {
        return false;
    }

    protected Drawable getMenuDrawable() {
        return null;
    }

    public MaterialMenuDrawable.IconState getNavigationIconState() {
        return MaterialMenuDrawable.IconState.ARROW;
    }

    /** Broadcast actions the note view listens to; the note views add theirs. */
    public void registerReceiverActions(IntentFilter action) {
    }

    /** @return true when the sync broadcast was handled */
    public boolean handleSyncEvent2(Context context, Intent intent) {
        return false;
    }

    protected void onActivityResult2(int resultCode, Intent data) {
    }

    public void onResume2() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onSuspendChanged(boolean suspended) {
    }

    public void onProgressUpdate(String val, long progress) {
    }

    /** @return true when the message was handled */
    protected boolean handleFragmentMessage(Message message) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean shouldInterceptKey(int keyCode) {
        return false;
    }

    protected boolean shouldHandleMenuKey(int keyCode) {
        return true;
    }

    /** @return true when the intent was consumed */
    protected boolean handleNewIntent(Intent intent) {
        return false;
    }

    /** Dialogs of the note views; null for an id they don't build. */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    protected Dialog buildProgressDialog() {
        return null;
    }

    protected void onRefreshRequested() {
    }

    protected void refreshNoteFromServer() {
    }

    protected boolean isHandledMode(int mode) {
        return false;
    }

    protected boolean shouldSkipViewMode() {
        return false;
    }

    public void clearFocusAndActiveThreads(List<String> list) {
    }

    public void showNewComment() {
    }

    protected void startQzoneShare() throws java.io.IOException {
    }

    public void showProgress() {
        setWindowFocusProgress(true);
    }

    public void hideProgress() {
        setWindowFocusProgress(false);
    }
}
