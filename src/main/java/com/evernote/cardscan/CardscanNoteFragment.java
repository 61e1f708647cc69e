/*
 * Replaces the normal note editor with a business-card view and saves the card's ENML itself
 * before running the usual save. addCardViewToLayout builds the card view, hides the text editor
 * and inserts the card into its container. onLoadContent passes the loaded bundle to the card, and
 * onSaveInstanceState and restoreCardState carry the card's state through the same Bundle.
 * saveNote3 writes the card content in the background, then exits edit mode and saves the note,
 * and onDoneAction uses that same path. The shared bizCardView field is only created in
 * addCardViewToLayout, so the methods that use it without a null check depend on that call coming
 * first.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.MenuRes;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import draft.DraftInterface;

import java.io.File;
import java.util.Objects;

import logging.TaggedLogger;

public class CardscanNoteFragment extends NativeEditorNoteFragment {

    protected static final TaggedLogger LOG3 = TaggedLogger.forName("CardscanNoteFragment");
    /**
     * Null until addCardViewToLayout runs. saveNote3 and onSaveInstanceState check for null, while
     * restoreCardState, onLoadContent and isDirty assume it is set.
     */
    protected CardscanBizCardView bizCardView;

    @Override
    protected void saveNote3() {

        // The card path runs only when the card view exists and is visible. Otherwise the method
        // goes straight to the plain tracking, exitEditMode and saveNoteAsync steps below.
        if (bizCardView != null && bizCardView.getVisibility() == View.VISIBLE) {
            betterShowDialog(3386);
            Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "editBoxSave", 0L);
            String noteBodyFullTagged = bizCardView.getEnml();    // null when the card has no content

            // An empty card returns early. exitEditMode and saveNoteAsync are skipped, so the editor
            // stays open after the toast.
            if (noteBodyFullTagged == null) {
                LOG3.debugWithThrowable("handleSave(): note is empty", null);
                ToastUtils.showText(mActivity.getString(R.string.note_is_empty),
                        Toast.LENGTH_SHORT);
                return;
            }

            // A new note gets its guid here, as createDraft gives one, for its content file's folder.
            if (TextUtils.isEmpty(getNoteGuid())) {
                setNoteGuid(com.evernote.Evernote.generateUuid());
            }
            // writes the ENML to the note's content file (in its folder by guid, linked or not) in the background
            bizCardView.createSaveTask(getDisplayTitle(), new File(getAccount().getLinkedProvider().getNotePath(
                    getNoteGuid(), isLinkedNote(), true), "content.enml"), noteBodyFullTagged)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // This is called as soon as the write task is queued, not when it finishes, so the
            // file write may still be running here and during the save below.
            onContentChanged();
        }

        // Reached after the card write has been queued, or directly when no visible card is
        // present. Only the empty-card return skips these three steps.
        Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "save", 0L);
        exitEditMode();
        saveNoteAsync(false, true);
    }

    @Override
    public void onDoneAction() {
        Tracker.trackEvent("internal_android_option", "CardscanNoteFragment", "done", 0L);
        // The done action takes the same save path, so tapping done on an empty card only shows
        // the toast and leaves the editor open.
        saveNote3();
    }

    @Override
    protected DraftInterface createDraftHelper() {
        // Gives the draft machinery callbacks that can see this fragment's card view.
        return new DraftHelper(this);
    }

    @Override
    protected void addCardViewToLayout(ViewGroup topRdView) {
        // The superclass layout runs first, then the editor is hidden and the card is created and
        // attached. The layout must contain a biz_card_note_content ViewGroup, because a null
        // lookup would throw at setVisibility.
        super.addCardViewToLayout(topRdView);
        // this replaces the regular note editor with our card
        mEditTextContent.setVisibility(View.GONE);
        bizCardView = new CardscanBizCardView(mActivity);
        bizCardView.setContainingFragment(this);
        ViewGroup x_noteContent = (ViewGroup) topRdView.findViewById(R.id.biz_card_note_content);
        x_noteContent.setVisibility(View.VISIBLE);
        x_noteContent.addView(bizCardView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bizCardView != null) {
            // The card writes its own state into the same bundle after the superclass state;
            // restoreCardState reads it back.
            bizCardView.saveState(outState);
        }
    }

    @Override
    public void restoreCardState(Bundle savedInstanceState) {
        // There is no null guard here, unlike onSaveInstanceState, so the card view must already
        // be built.
        bizCardView.restoreState(savedInstanceState);
    }

    @Override
    protected void onLoadContent(Bundle bundle, boolean fromSavedState) {
        super.onLoadContent(bundle, fromSavedState);
        // The editor is hidden again after the superclass load, so the card stays the only visible
        // composer.
        mEditTextContent.setVisibility(View.GONE);
        bizCardView.loadContent(bundle, this);

        // The card is set to non-viewing mode before the note is marked as loaded.
        bizCardView.setViewingMode(false);

        setNoteIsLoaded();
    }

    @Override
    protected View getComposerView() {
        // The card view serves as the composer, so callers of this method work with the card and
        // not the hidden text editor.
        return bizCardView;
    }

    @Override
    public boolean isDirty() {
        // This throws NullPointerException if the card view has not been built yet. Otherwise it
        // reports unsaved changes every time.
        Objects.requireNonNull(bizCardView);
        return true;
    }

    @Override
    @MenuRes
    public int getOptionsMenuResId() {
        return R.menu.cardscan_menu;
    }

    @Override
    protected boolean canAttachFile2(Uri singleFileUri, String mime, long size) {
        // Every attachment is refused, whatever its URI, MIME type or size.
        return false;
    }
}
