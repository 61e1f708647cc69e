package com.evernote.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evernote.android.state.State;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.AttachmentHelper;
import com.evernote.ui.note.SingleNoteFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.TaggedLogger;
import notesave.ChangeChecker;
import notesave.NoteSaver;

/**
 * Base of the editable note fragments: holds the rich-text composer, the draft being written and
 * the background tasks (saves, attachment work) that run one after another against that draft.
 */
public abstract class NewNoteFragment<T extends RichTextComposer> extends SingleNoteFragment {

    public static final TaggedLogger LOG = TaggedLogger.forClass(NewNoteFragment.class);

    /** Told when an action on the note (init, save) has finished. */
    public interface ActionCallback {
        void onComplete();
    }

    /**
     * Work queued with {@link #queueTask}: {@link #doInBackground} runs off the main thread, then
     * {@link #onComplete} on it.
     */
    public abstract class BackgroundTask {
        public abstract Boolean doInBackground() throws Exception;

        protected void onComplete() {
        }
    }

    @State
    public boolean mErrorCloseApp;
    @State
    public boolean mIsSingle;
    @State
    public boolean mUseDefaultBusinessCardNotebook;
    @State
    public String mSaveGuidOnSuccess;

    /** Tells whether the draft differs from the saved note; the editors refine it. */
    public class DraftInterface implements ChangeChecker {
        @Override
        public boolean isContentChanged() {
            return mDirty;
        }
    }

    /** True while the draft holds changes that are not saved yet. */
    public boolean mDirty;

    public final Object mSaveLock = new Object();
    public NoteDraft mDraft;
    public T mRichText;
    public EditText titleField;
    public ProgressDialog mProgressDialog;

    private final ExecutorService taskQueue = Executors.newSingleThreadExecutor();

    /** Runs the task after the ones queued before it; the result is only logged on failure. */
    public void queueTask(final BackgroundTask task) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doInBackground();
                } catch (Exception e) {
                    LOGGER.error("queueTask: task failed", e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onComplete();
                    }
                });
            }
        });
    }

    /** Builds {@link #mDraft} for the open note; the editors override it. */
    public void createDraft(boolean force) throws Exception {
    }

    protected ChangeChecker createChangeChecker() {
        return new DraftInterface();
    }

    protected void onModifiedChanged(boolean isModified) {
        mDirty = isModified;
    }

    public void onContentChanged() {
        if (!mDirty) {
            onModifiedChanged(true);
        }
    }

    /** Hooks of the edit cycle; the editors override them. */
    protected void onEditRequested() {
    }

    public void exitEditMode() {
    }

    protected void onEditFinished() {
    }

    protected void requestExit() {
    }

    /** @return true when the editable state was refreshed */
    protected boolean onRefreshEditable() {
        return false;
    }

    protected void refreshEditControls() {
    }

    protected void clearEditorState() {
    }

    protected void registerEditorCallbacks() {
    }

    protected void registerDropTargets() {
    }

    protected void refreshComposer() {
    }

    protected void flushComposer() {
    }

    protected void flushComposer(Runnable runnable) {
        flushComposer();
        runnable.run();
    }

    protected void startRichText() {
    }

    protected boolean isLegacyEditor() {
        return true;
    }

    protected void initLegacyEditor() {
    }

    protected void startWebViewStyleEditing(boolean showKeyboard) {
    }

    public boolean isRichTextToolbarEnabled2() {
        return false;
    }

    public boolean isPending() {
        return false;
    }

    /** Note edit-lock hooks; the lock is off unless an editor turns it on. */
    protected boolean isNoteLockEnabled() {
        return false;
    }

    protected boolean isLockedForEdit() {
        return false;
    }

    protected void onResumeLockCheck() {
    }

    protected void handleNoteLockTimeout2() {
    }

    protected void handleAlreadyLocked2() {
    }

    public void onPrepareSave() {
    }

    /** @return true when the editor saved by itself */
    protected boolean handleCustomSave() {
        return false;
    }

    /** Tells the callback how the run ended, after closing the progress dialog when one was shown. */
    protected void runWithDefaultCallback(boolean showProgress, boolean success, NoteSaver.Listener callback) {
        if (showProgress) {
            hideProgressDialog();
        }
        if (callback != null) {
            if (success) {
                callback.onSaveSucceeded();
            } else {
                callback.onSaveAborted(null);
            }
        }
    }

    /** Builds the editor content from the note; the editors override it. */
    protected String setRichTextFromNote2(Map<String, Attachment> newResources, boolean skipInk) throws IOException {
        return null;
    }

    protected void setRichTextFromNote(boolean skipInk) throws IOException {
        setRichTextFromNote2(null, skipInk);
    }

    protected String getNoteContent(Map<String, Attachment> newResources) throws IOException {
        return setRichTextFromNote2(newResources, false);
    }

    protected void applyContent(String content) throws Exception {
    }

    protected void discardChangesAndExitEditMode() throws IOException {
        setRichTextFromNote(true);
        onModifiedChanged(false);
        exitEditMode();
    }

    protected void reclip(String clipSource) {
    }

    /** Adds attachments the draft holds that are not saved yet; the editors that keep such ones override it. */
    protected void addUnsavedAttachments(ArrayList<Attachment> attachments, ArrayList<AttachmentHelper.Info> infoToDraw) {
    }

    /** Blocks until an attachment can be added to the note; the editors that load late override it. */
    protected void awaitNoteReadyForAttachment() throws InterruptedException {
    }

    /** Total size in bytes of the draft's resources. */
    protected long getAttachmentSize() {
        long size = 0;
        NoteDraft draft = mDraft;
        if (draft != null) {
            try {
                List<DraftResource> resources = draft.getResources(false);
                if (resources != null) {
                    for (DraftResource resource : resources) {
                        if (resource.mLength > 0) {
                            size += resource.mLength;
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.error("getAttachmentSize: resources unreadable", e);
            }
        }
        return size;
    }

    protected long getRteResourceSize() {
        return getAttachmentSize();
    }

    /** @return true when the picked attachment was taken */
    protected boolean handleAttachment(Uri uri, String mimeType) {
        return uri != null;
    }

    /** Opens a link picked in the note. */
    public void onAttachmentPicked(Uri link, String ceReference) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, link));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("onAttachmentPicked: no app for " + ceReference, e);
        }
    }

    protected void onCancelDecryptDialog(EditText editText) {
    }

    public void hideProgressDialog() {
        ProgressDialog dialog = mProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    public void onDestroy() {
        taskQueue.shutdown();
        super.onDestroy();
    }
}
