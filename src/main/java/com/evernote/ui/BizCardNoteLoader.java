/*
 * Loads a business-card note's content in the background and then shows it in the fragment's card
 * view. runInBackground may first clear the note's stored ENML while holding the note's lock. It
 * then builds a NoteDraftJob, fills the attachments map from the job's resources and reads the
 * ENML into noteText. onResult runs afterwards and reads those two fields, so they are the state
 * handed from the background step to the result step. A failure is reported and shown to the user,
 * and the activity is finished unless the fragment has already exited.
 */
package com.evernote.ui;

import com.evernote.asynctask.BackgroundTask;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraftJob;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import locking.ResourceLocker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class BizCardNoteLoader implements BackgroundTask {

    /**
     * Keyed by each resource's hash. runInBackground replaces this map and onResult reads it.
     */
    Map<String, Attachment> attachments;
    /**
     * Stays null until the background load reaches getContentEnml. onResult treats null as nothing
     * to show.
     */
    String noteText = null;
    final NoteViewFragment fragment;

    BizCardNoteLoader(NoteViewFragment noteViewFragment) {
        fragment = noteViewFragment;
        attachments = new HashMap();
    }

    @Override
    public void onCancelled() {
        fragment.setWindowFocusProgress(false);
    }

    @Override
    public void onResult(Exception exception, Object object) {
        NoteDraftJob noteDraftJob = (NoteDraftJob) object;
        // Every one of these cases returns without touching the view. Only a non-null exception is
        // reported as well. Checking mbIsExited keeps a fragment that has already gone from being
        // updated.
        if (exception != null || noteDraftJob == null || noteText == null || fragment.mbIsExited) {
            if (exception != null) {
                AppConfig.reportHandledException(exception);
                NoteViewFragment.LOG.errorWithThrowable("loadBizCardNoteView(): error:",
                                                               exception);
                // The toast and finishActivity happen only while the fragment is still active.
                // Otherwise the error is only reported and logged.
                if (!fragment.mbIsExited) {
                    ToastUtils.showWithGravity(R.string.operation_failed,
                                           1,
                                           17);
                    fragment.finishActivity();
                    return;
                }
                return;
            }
            return;
        }
        ((CardscanBizCardView) fragment.noteContentView).setRichText(noteText,
                                                                    attachments,
                                                                    null,
                                                                    true);
        // The content view must be a CardscanBizCardView, or the cast above throws. The loaded
        // flag is set before updateViews, and the progress indicator is cleared before the
        // fragment is told the note has loaded.
        fragment.contentLoaded = true;
        fragment.updateViews();
        fragment.setWindowFocusProgress(false);
        fragment.onNoteLoaded();
    }

    @Override
    public Object runInBackground() throws Exception {
        // When the content is not cached, clearEnml runs for this note first.
        boolean boValid = fragment.getAccount().noteHelper().isContentCached(fragment.getNoteGuid(), fragment.isLinked);
        if (!boValid) {
            try {
                // unlock is in finally, so the lock on the note's guid is released even if
                // clearEnml throws.
                ResourceLocker.getInstance().lock(fragment.getNoteGuid());
                ProviderUtils.clearEnml(fragment.getAccount(),
                                                         fragment.getNoteGuid(),
                                                         fragment.isLinked);
            } finally {
                ResourceLocker.getInstance().unlock(fragment.getNoteGuid());
            }
        }
        NoteDraftJob noteDraftJob = new NoteDraftJob(fragment.mActivity,
                fragment.getNoteGuid(),
                fragment.linkedNotebookGuid,
                fragment.isLinked,
                0,
                null,
                fragment.getAccount(),
                -1,
                fragment.getNoteType(),
                fragment.draftExtras,
                false);
        try {

            // A fresh map on each run, so entries from an earlier run are not mixed in.
            attachments = new HashMap();
            Iterator<DraftResource> it = noteDraftJob.loadResources(false).iterator();
            while (it.hasNext()) {
                Attachment bizCardAttachment = new Attachment(fragment.mActivity,
                        0,
                        null,
                        it.next(),
                        true);
                String hash = bizCardAttachment.getHash();
                // Duplicate hashes keep the first attachment. For example, three resources with
                // hashes A, B and A give two entries, and the first A is kept.
                if (((Map) attachments).get(hash) == null) {
                    attachments.put(hash, bizCardAttachment);
                }
            }
            // Assigned only after every resource has loaded. If loadResources throws, noteText
            // keeps its earlier value.
            noteText = noteDraftJob.getContentEnml();
            return noteDraftJob;
        } catch (IOException e) {
            NoteViewFragment.LOG.errorWithThrowable("Error loading biz card note content",
                                                           e);
            // The IOException is logged here and rethrown, so it still leaves runInBackground as a
            // failure.
            throw e;
        }
    }


}
