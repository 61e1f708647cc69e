/*
 * Background job that tries to create a draft for the fragment, then checks note state and
 * notebook selection, and posts the outcome through the fragment's handler. The posted part counts
 * down the rich-text latch, hides the progress dialog, then takes one path: exit drafts when
 * detached, toast the error and close, close when no draft exists, or set up the header and send
 * message 207.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

import text2.LayoutUtils;

class DraftCreationTask implements Runnable {

    final NewNoteFragment fragment;

    DraftCreationTask(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Stays null on success and holds the exception text when createDraft throws; a non-empty
        // value later selects the toast-and-close path.
        String draftProblem = null;
        // create draft
        try {
            fragment.createDraft(true);
        } catch (Exception e) {
            NewNoteFragment.LOG.errorWithThrowable(LayoutUtils.newBuilder("Draft creation failure")
                    .append(e.toString()).toString(), e);
            draftProblem = e.toString();
        }
        // Both checks run even after a failed draft attempt; && short-circuits, so
        // ensureNotebookSelected runs only when loadNoteState returns true, and a false from
        // either skips every branch in the posted code.
        final boolean hasBlockingFailure = !(fragment.loadNoteState(false) && fragment.ensureNotebookSelected());
        // Copied into a final local so the anonymous Runnable can capture it.
        final String errorMessage = draftProblem;
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                NewNoteFragment.LOG.debugWithThrowable("initNewNoteFromSavedInstance(): done! rich text countDown!",null);
                // Counted down on every outcome, so anything waiting on the latch is released even
                // when the draft failed.
                fragment.mRichTextLatch.countDown();
                fragment.hideProgressDialog();

                if (!hasBlockingFailure) {
                    if (!fragment.isAttachedToActivity()) {
                        fragment.exitDrafts(true);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.ToastRequest request = new ToastUtils.ToastRequest(errorMessage, Toast.LENGTH_LONG);
                        request.prepare();
                        request.show();
                        fragment.discardUnsavedNoteAndExit2();
                        fragment.finishActivity();
                    } else if (fragment.mDraft == null) {
                        fragment.discardUnsavedNoteAndExit2();
                        fragment.finishActivity();
                    } else {
                        fragment.initNoteHeaderView();

                        // The preset title is applied only when one exists and the title field is
                        // still empty, so text already entered is kept.
                        if (!TextUtils.isEmpty(fragment.presetTitle)
                                && TextUtils.isEmpty(fragment.mNoteHeaderView.getTitleEdit().getText())) {
                            fragment.mNoteHeaderView.setNoteInfo(fragment.getAccount(), null, fragment.presetTitle, fragment.presetSubtitle,
                                    fragment.presetExtra, 1);
                        }
                        fragment.mHandler.sendEmptyMessage(207);
                    }
                }
            }
        });
    }
}
