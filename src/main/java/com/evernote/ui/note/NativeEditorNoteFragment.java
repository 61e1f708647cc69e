/*
 * Note editing fragment for the native rich text composer, built on NewNoteFragment. Two drop
 * listeners are registered: one on the scroll view attaches each dropped URI of a supported type,
 * and one on the composer inserts dropped text or attaches dropped URIs, but only in simple rich
 * text mode. A tap on an encrypted span records its block and range and opens a dialog; runScript
 * then writes the given text into that range through insertDecryptedText. The range offsets
 * survive recreation through the saved-instance Bundle. The note lock is requested in
 * handleNewIntent on a fresh start and in onResumeLockCheck for a restored fragment.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.core.content.ContextCompat;

import com.evernote.PreferenceHelper;
import com.evernote.clipper.ClipperAccountUtil;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views;
import com.evernote.provider.NotebookProvider;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.AppConfig;
import com.obnevio.eldaren.R;

import dragdrop.DragListener;
import dragdrop.DropData;
import dragdrop.DropTargetHelper;
import logging.TaggedLogger;
import text2.ConstantUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {

    protected static final TaggedLogger LOG2 = TaggedLogger.forClass(NativeEditorNoteFragment.class);

    /**
     * Scroll view listener, registered for text/uri-list drops in registerDropTargets.
     */
    private final DragListener dragListener = new DragListener() {
        @Override
        public boolean onDropEvent(List<DropData.Item> droppedUris) {
            LOG2.debugWithThrowable("mDragListener.onDropEvent():: " + droppedUris, null);
            boolean attached = false;
            for (DropData.Item dropUri : droppedUris) {
                if (dropUri.uri != null) {
                    LOG2.debugWithThrowable("mDragListener.onDropEvent():: URI found! attempting to attach " + dropUri.uri, null);
                    final String sharedName;
                    // The item's text becomes the attachment name; without text, the decimal
                    // string of System.currentTimeMillis() is used.
                    if (dropUri.text != null) {
                        sharedName = dropUri.text.toString();
                    } else {
                        sharedName = "" + System.currentTimeMillis();
                    }
                    // Every URI item is attempted, and the return value and tracking reflect
                    // whether any of them was attached.
                    attached |= attachDroppedUri(dropUri.mimeType, sharedName, dropUri.uri);
                } else {
                    LOG2.debugWithThrowable("mDragListener.onDropEvent():: URI is null, not attaching anything.", null);
                }
            }
            ConstantUtils.logBooleanDetail("mDragListener.onDropEvent():: returning ", attached, LOG2, null);
            if (attached) {
                // Tracked once per drop, however many URIs were attached.
                Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0);
            }
            return attached;
        }
    };

    /**
     * Handles drops on the composer. It always returns false unless simpleRichTextMode is set.
     */
    private final DragListener editBoxDragListener = new DragListener() {
        @Override
        public boolean onDropEvent(List<DropData.Item> droppedItems) {
            LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: " + droppedItems, null);
            boolean attached = false;
            if (!simpleRichTextMode) {
                LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null);
                return false;
            }
            String sharedText = null;
            ArrayList<Uri> droppedUris = new ArrayList<>();
            ArrayList<String> droppedMimetypes = new ArrayList<>();
            // Text counts only if it is not blank after trimming. An item with such text is taken
            // as text even when it also has a URI, and a later text item replaces an earlier one.
            for (DropData.Item dropItem : droppedItems) {
                if (dropItem.text != null && !dropItem.text.toString().trim().isEmpty()) {
                    LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: found text", null);
                    sharedText = dropItem.text.toString();
                } else if (dropItem.uri != null) {
                    LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: found URI.", null);
                    droppedMimetypes.add(dropItem.mimeType);
                    droppedUris.add(dropItem.uri);
                }
            }
            // Text takes priority: when any item had text, none of the collected URIs is attached.
            if (sharedText != null) {
                attached = mEditTextContent.insertText(sharedText);
                LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: attaching text", null);
            } else if (!droppedUris.isEmpty()) {
                for (int i = 0; i < droppedUris.size(); i++) {
                    // Each URI is named "attachment". Both lists are filled in the same step, so
                    // index i pairs each URI with its MIME type.
                    attached = attachDroppedUri(droppedMimetypes.get(i), "attachment", droppedUris.get(i));
                    LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: attaching uri", null);
                }
            } else {
                LOG2.debugWithThrowable("mEditBoxDragListener.onDropEvent():: nothing to attach", null);
            }
            if (attached) {
                Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0);
            }
            ConstantUtils.logBooleanDetail("mEditBoxDragListener.onDropEvent():: returning ", attached, LOG2, null);
            return attached;
        }
    };

    /**
     * Start offset of the last tapped encrypted span, set by EncryptedSpanListener and saved as
     * SI_ENCRYPTED_SPAN_START.
     */
    protected int encryptedSpanStart;

    /**
     * End offset of that span, saved as SI_ENCRYPTED_SPAN_END.
     */
    protected int encryptedSpanEnd;

    /** The text block the last tapped encrypted span is in. */
    protected Views.ComposerView composerView;

    public NativeEditorNoteFragment() {
        super();
        // Sets attachmentHandler to the listener that records encrypted span taps into
        // composerView and the two offsets.
        attachmentHandler = new EncryptedSpanListener();
    }

    @Override
    protected void runScript(String script) throws Exception {
        // Uses the block and range that EncryptedSpanListener recorded at the last span tap.
        mEditTextContent.insertDecryptedText(composerView, encryptedSpanStart, encryptedSpanEnd, script);
    }

    protected boolean attachDroppedUri(String mimeType, String sharedName, Uri droppedUri) {
        LOG2.debugWithThrowable("handleDragAndDropUri():: attempting to attach "
                + droppedUri, null);
        boolean anyAttachmentAdded = false;
        // For text/uri-list, the MIME type is replaced with the one the ContentResolver reports
        // for the URI, which can be null.
        if ("text/uri-list".equals(mimeType)) {
            mimeType = mActivity.getContentResolver().getType(droppedUri);
        }
        // Only a URI that isSupportedAttachment accepts reaches attachFile; otherwise the method
        // returns false.
        if (isSupportedAttachment(droppedUri, mimeType)) {
            attachFile(droppedUri, 0, sharedName, mimeType, -1);
            LOG2.debugWithThrowable("mDragListener.onDropEvent():: attach success.", null);
            anyAttachmentAdded = true;
        }
        return anyAttachmentAdded;
    }

    @Override
    protected String getFragmentName() {
        return "NativeEditorNoteFragment";
    }

    @Override
    public void showNewComment() {
        LOG2.warnWithThrowable("【NativeEditorNoteFragment】【showNewComment】Not implement!", null);
    }

    @Override
    protected void initCeEditor() {
        // Native mode never builds a CE editor, so any call here throws.
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    public void clearFocusAndActiveThreads(List<String> tagNames) {
        LOG2.warnWithThrowable("【NativeEditorNoteFragment】【clearFocusAndActiveThreads】Not implement!", null);
    }

    @Override
    protected Drawable getMenuDrawable() {
        // Clears backButtonIcon and uses the checkmark drawable as the menu icon.
        backButtonIcon = null;
        return ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);
    }

    @Override
    protected boolean handleNewIntent(Intent intent) {
        setPendingIntent(intent);
        // With a notebook GUID, cached notebook info supplies the draft's remote notebook GUID and
        // can set notebookRestricted to true. That flag is never cleared here, and null info
        // leaves both values unchanged.
        if (!TextUtils.isEmpty(mNotebookGuid)) {
            NotebookProvider.NotebookInfo nbi = getAccount().getProviderCache().getNotebookInfo(mNotebookGuid);
            if (nbi != null) {
                if (nbi.restricted) {
                    notebookRestricted = true;
                }
                draftNotebookGuid = nbi.remoteGuid;
            }
        }
        // For a note of another account no lock is requested; a dialog is posted to the handler
        // instead, and it is skipped if the fragment is detached by the time it runs.
        if (isDifferentAccount()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    hideProgressDialog();
                    betterShowDialog(3378);
                }
            });
            LOG2.debugWithThrowable("lock: showing user lock dlg", null);
        } else {
            // Same account: the lock is requested at once with true, while onResumeLockCheck uses
            // false for a restored fragment.
            tryLockNote(true);
        }
        return true;
    }

    @Override
    protected boolean handleReadOnlyNote() {
        LOG2.debugWithThrowable("handleReadOnlyNote(): "
                + AppConfig.getStackTraceStringChecked(5, true), null);
        // Shows the not-editable error and returns false in every case.
        showErrorDialog(R.string.note_not_editable);
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the span offsets are saved; onCreateView reads them back before the base class
        // builds the view.
        outState.putInt("SI_ENCRYPTED_SPAN_START", encryptedSpanStart);
        outState.putInt("SI_ENCRYPTED_SPAN_END", encryptedSpanEnd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh start has no Bundle, so both offsets stay 0.
        if (savedInstanceState != null) {
            encryptedSpanStart = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_START");
            encryptedSpanEnd = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_END");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onResumeLockCheck() {
        // Only a restored fragment acquires the lock here; a fresh start requests it in
        // handleNewIntent.
        if (isFromSavedState) {
            LOG2.debugWithThrowable("lock:onResume() not locked, acquire", null);
            tryLockNote(false);
        } else {
            LOG2.debugWithThrowable("lock:onResume() Draft not initialized yet, don't get the lock", null);
        }
    }

    @Override
    protected void registerDropTargets() {
        // The scroll view may be null, and then only the composer accepts drops; the composer is
        // registered for text/plain and the scroll view for text/uri-list.
        if (scrollView != null) {
            DropTargetHelper.register(scrollView, dragListener, new String[]{"text/uri-list"});
        }
        DropTargetHelper.register(mEditTextContent, editBoxDragListener, new String[]{"text/plain"});
    }

    @Override
    protected void scheduleClipperUpsell(final Runnable runnable) {
        String content = mEditTextContent.getRichText().enml;
        // The upsell is considered only when the note's ENML contains a Patterns.WEB_URL match.
        // The account check runs on a new thread, and the runnable is posted back to the handler
        // only when accountHasClipNotes returns false.
        if (!TextUtils.isEmpty(content)) {
            Matcher m = Patterns.WEB_URL.matcher(content);
            if (m.find()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (!ClipperAccountUtil.accountHasClipNotes(getAccount())) {
                            mHandler.post(runnable);
                        } else {
                            LOG2.debugWithThrowable("shouldShowClipperUpsell - accountHasClipNotes() returned true", null);
                            // An account that already has clip notes gets CLIPPER_UPSELL_SHOWN
                            // written as true, and the runnable is not posted.
                            PreferenceHelper.writeBoolean("CLIPPER_UPSELL_SHOWN", true);
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void discardChangesAndExitEditMode() {
        LOG2.debugWithThrowable("discardChangesAndExitMode()", null);
        // Drafts are exited with true before the activity is finished.
        exitDrafts(true);
        finishActivity();
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.new_note_layout;
    }

    @Override
    @MenuRes
    public int getOptionsMenuResId() {
        return R.menu.note_editor;
    }

    @Override
    public boolean isEditorReady() {
        // Always reports the editor as ready.
        return true;
    }

    /**
     * Composer callback installed by the constructor. A span tap builds a DecryptionRequest from
     * the span's encrypted text, cipher and hint, and stores the span's block and offsets so that
     * runScript replaces exactly that range.
     */
    private final class EncryptedSpanListener extends ComposerCallback {
        @Override
        public void onEncryptedSpanTapped(Views.ComposerView composerView, EvernoteEncryptedTextSpan span, int start, int end) {
            mDecryptionRequest = new DecryptionRequest(span.mEncryptedText, span.mCipher, span.mHint);
            NativeEditorNoteFragment.this.composerView = composerView;
            encryptedSpanStart = start;
            encryptedSpanEnd = end;
            betterShowDialog(3410);
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }
}
