package com.evernote.ui.note;

import a7.k_2;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.tracker.EventTracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.ClickThrottle;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.sharing.qzone.QzoneShareCallback;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.MenuUtil;
import com.evernote.util.NoteUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.material.vip.common.sync.MaterialSyncService;
import com.obnevio.share.dialog.ShareNoteDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Note fragment built on the CE rich text composer.
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.StretchListener, QzoneShareCallback {

    protected static final logging.Logger log = logging.Logger.getLogger(CeNoteFragment.class);

    protected FindInNoteControl findInNoteControl;

    private com.evernote.audio.AudioPlayer audioPlayer;

    protected EditSkittle editSkittle;
    View editToolbar;
    View redoButton;

    protected boolean exitRequested = false;

    public decryption.DecryptionCache decryptionCache = new decryption.DecryptionCache();

    /** Enter/Exit Edit Mode Status for Note */

    private boolean editMode = false;
    private boolean awaitingLinkResult = false;
    private boolean uriBrokerLaunched = false;
    private ClickThrottle clickThrottle = new ClickThrottle(1000L);

    private boolean contentDirty = false;

    @Nullable private images.ImageDownloader imageHandler = null;
    private boolean darkModeEnabled = false;

    public interface Callback {
        void onComplete();
    }

    /**
     * Showing cancels any running fade-out and clears the animation before making the toolbar
     * visible, so a fade already in progress cannot hide it again. Any pending hide is always
     * removed, so at most one hide is queued. With delay false the toolbar simply stays as it is.
     */
    protected void scheduleEditSkittleHide(boolean show, boolean delay) {
        if (show) {
            fadeOutListener.cancel();
            editToolbar.clearAnimation();
            editToolbar.setVisibility(View.VISIBLE);
        }
        mHandler.removeCallbacks(hideToolbarRunnable);
        if (delay) {
            mHandler.postDelayed(hideToolbarRunnable, Preferences.EDIT_TOOLBAR_HIDE_DELAY.value().intValue());
        }
    }

    @Override protected void requestExit() {
        exitRequested = true;
    }

    @Override
    public void onNoteRevisionChanged(String guid, long rev) {
        super.onNoteRevisionChanged(guid, rev);
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        log.debug("exitEditMode()");
        editMode = false;
        RichTextComposerCe richTextComposer = mRichText;
        if (richTextComposer != null) {
            if (richTextComposer.hasFocus() && this.mActivity != null &&  ((EvernoteFragmentActivity) mActivity).isSoftKeyboardVisible()) {
                log.debug("exitEditMode(): hide Keyboard");
                KeyboardUtil.hideKeyboard(mActivity, mRichText);
            }
            mRichText.setSelection(null);
            mRichText.setEditable(!mRichText.isContentLocked() && !isEditingDisabled());
            if (mRichText.isContentLocked()) {
                mRichText.clearDomSelection(false);
            } else {
                mRichText.blur();
            }
            mRichText.setShowKeyboardOnResume(false);
        }
        updateViewState(false);
        updateToolbarTitle();
    }

    /**
     * Only typing-triggered saves of a note that validates as VALID go through the superclass.
     * Every other request marks a save as requested, hands the listener to the composer's own
     * content save, and returns a pending result.
     */
    @Override protected saving.SaveResult<Boolean> requestSave(saving.SaveListener<Boolean> listener, boolean trackAsTyping) {
        if (trackAsTyping && validateNote().status == validation.ValidationResult.Status.VALID) {
            return super.requestSave(listener, trackAsTyping);
        }
        mSaveRequested = true;
        mRichText.saveContent(listener);
        return saving.SaveResult.pending();
    }

    public void updateEditSkittleAppearance() {
        if (!isViewDestroyed()) {
            // Off the main thread this re-posts itself to the main thread and returns, so any
            // thread may call it.
            if (!NetworkUtils.isMainThread()) {
                log.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread");
                ThreadUtil.runOnMainThread((new Runnable() {
                    @Override
                    public void run() {
                        CeNoteFragment.this.updateEditSkittleAppearance();
                    }
                }));
                return;
            }

            if (editSkittle == null) {
                log.warn("updateEditSkittleAppearance(): Edit Skittle is null");
                return;
            }

            // A non-editable note is checked in this order: editing disabled gives the read-only
            // message, a locked note gets a click listener that opens the lock dialog, and
            // anything else also gets the read-only message.
            boolean isEditable = canEditNote();
            log.debug("updateEditSkittleAppearance(): " + isEditable);
            if (!isEditable) {
                editSkittle.setLocked(true);
                if (isEditingDisabled()) {
                    editSkittle.setReadOnlyMessage(getReadOnlyMessageId());
                    editSkittle.setEditing(false);
                } else if (isNoteLocked()) {
                    log.debug("updateEditSkittleAppearance(): set lock click listener");
                    editSkittle.setLockClickListener(new Runnable() {
                        @Override
                        public void run() {
                            betterShowDialog(3378);
                        }
                    });
                } else {
                    editSkittle.setReadOnlyMessage(getReadOnlyMessageId());
                    editSkittle.setEditing(false);
                }
            } else {
                boolean inEditMode = isInEditMode();
                log.debug("updateEditSkittleAppearance(): in edit mode" + inEditMode);
                if (inEditMode) {
                    editSkittle.setEditing(true);
                } else {
                    editSkittle.setLocked(false);
                }
            }
            // This runs after the branches above, so an active find-in-note always leaves the
            // skittle in editing state, even for a locked note.
            if (mFindInNoteActive) {
                editSkittle.setEditing(true);
            }
            mSkittles.setToolbarVisible(shouldShowEditToolbar());
        }
    }

    @Override
    public void showNewComment() {
        log.warn("【CeNoteFragment】【showNewComment】Not implement!");
    }

    public void showDecryptDialog(JSONObject encryptionArguments, String guidAndHash, String optHint, String cipher) {
        decryptionCache.putArguments(encryptionArguments);
        mDecryptionRequest = new DecryptionRequest(guidAndHash, cipher, optHint);
        showDialog(3410);
    }

    protected void openRteArticle() {
        Uri helpUri;
        String userName = getAccount().getAccountInfo().getUsername();
        if (getAccount().getAccountInfo().isLoggedIn()) {
            Uri baseUri = Uri.parse("https://help.example/hc/articles/rte");
            helpUri = baseUri.buildUpon()
                    .appendQueryParameter("application", "NotesAndroidNew")
                    .appendQueryParameter("application_version", buildinfo.BuildInfo.getInstance(Evernote.getEvernoteApplicationContext()).getValue(buildinfo.BuildInfo.Key.REVISION))
                    .appendQueryParameter("requestor_username", userName)
                    .build();
        } else {
            helpUri = Uri.parse("https://help.example/hc/articles/rte");
        }
        Intent i = new Intent(Intent.ACTION_VIEW, helpUri);
        mActivity.startActivity(i);
    }

    @Override
    protected boolean onRefreshEditable() {
        refreshEditableState();
        return true;
    }

    @Override
    public void onAttachmentPicked(Uri link, String ceReference) {
        // Audio references are played in place only once the editor is ready. Any other reference,
        // or an editor that is not ready, goes to the superclass.
        if (ceReference.startsWith("audio") && isEditorReady()) {
            audioPlayer.play(mContext, link, mTitle.getText().toString());
            return;
        }
        super.onAttachmentPicked(link, ceReference);
    }


    @Override
    protected void onCancelDecryptDialog(EditText editText) {
        if (!isInEditMode()) {
            log.debug("onCancelDecryptDialog(): hide Keyboard");
            KeyboardUtil.hideKeyboard(mActivity, editText);
        }
        super.onCancelDecryptDialog(editText);
    }

    @Override
    public void openAttachment(Attachment attachment, boolean openReadOnly) {
        super.viewAttachment(attachment, openReadOnly, false);
    }

    protected void duplicateNote(String notebookGuid, boolean linkedNotebook, final String notebookName, final String spaceGuid, final String spaceName) {
        // Runs on the thread pool executor, so it is not serialized behind other AsyncTasks.
        new DuplicateNoteAsyncTask(this, NoteUtil.getInstance().resolveNote(getAccount(), getNoteGuid()), mNotebookGuid, mIsLinked,
                notebookGuid, linkedNotebook, spaceGuid, spaceName, new com.evernote.asynctask.ResultCallback() {
            @Override
            public void cancelled() {
                log.debug("cancelled - called");
            }

            @Override
            public void result(Exception error, Object result) {
                // Results that arrive after the fragment has detached are dropped without a toast.
                if (isAttachedToActivity()) {
                    if (error != null) {
                        ToastUtils.show(R.string.create_error, 0);
                    } else if (result != null) {
                        if (notebookName == null) {
                            ToastUtils.show(R.string.done, 0);
                        } else {
                            // The note counts as going to a space if either value is non-empty.
                            // For example, spaceGuid "" with spaceName "Team" gives inSpace true.
                            boolean inSpace = !(TextUtils.isEmpty(spaceGuid) && TextUtils.isEmpty(spaceName));
                            if (inSpace) {
                                EventTracker.trackEvent("SPACE", "copy_note", "copy_note_success");
                            }
                            Fragment fragment = CeNoteFragment.this;
                            ToastUtils.showText(fragment.getString(R.string.note_duplicated, notebookName,
                                    fragment.getString(inSpace ? R.string.spaces : R.string.notebook)), 0);
                        }
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void copyNoteLinkAfterSave() {
        // A note link needs the saved note's guid, so an unsaved note is saved first and the link
        // is copied afterwards.
        if (!isNoteSaved()) {
            saveNoteAndRun(true, new Runnable() {
                @Override
                public void run() {
                    CeNoteFragment.this.copyNoteLink();
                }
            });
        } else {
            copyNoteLink();
        }
    }

    protected void copyNoteLink() {
        try {
            EventTracker.trackEventValue("internal_android_context", getTrackingAction(), "copy_note_link", 0L);
            final String noteGuid = mNoteHelper.getGuid(0);
            final int userId = getAccount().getUserId();
            final String shardId = getAccount().getAccountInfo().getShardId();
            // For a linked notebook the link uses the notebook owner's id and web API URL prefix,
            // fetched asynchronously. Otherwise it uses the current user's id and shard id.
            if (mIsLinked) {
                final String linkedNoteBookGuidStr = mNoteHelper.getLinkedNotebookGuid(0);
                (new NoteLinkAsyncTask(getAccount(), linkedNoteBookGuidStr, new com.evernote.asynctask.ResultCallback<com.evernote.client.NotebookInfo>() {
                    @Override
                    public void result(Exception error, com.evernote.client.NotebookInfo nbi) {
                        if (isAttachedToActivity()) {
                            // The outer catch only covers the synchronous part, so the callback
                            // needs its own try/catch.
                            try {
                                if (error != null) {
                                    log.exception("result", error);
                                    ToastUtils.show(R.string.operation_failed, 1);
                                } else {
                                    if (nbi == null) {
                                        log.error("notebook info is null noteguid= " + noteGuid + " linkedNBGuid=" + linkedNoteBookGuidStr);
                                        ToastUtils.show(R.string.operation_failed, 1);
                                        return;
                                    }
                                    // An owner id of 0 is treated as a failed lookup.
                                    if (nbi.ownerId == 0) {
                                        ToastUtils.show(R.string.operation_failed, 1);
                                        log.error("could not get owner userid noteguid= " + noteGuid + " linkedNBGuid=" + linkedNoteBookGuidStr);
                                    } else {
                                        String link = notelink.NoteLinkBuilder.build(noteGuid, "" + nbi.ownerId, nbi.serviceInfo.getWebApiUrlPrefix());
                                        notelink.NoteLinkCopier.copy(link, true);
                                    }
                                }
                            } catch (Exception e) {
                                log.exception("result", e);
                                ToastUtils.show(R.string.operation_failed, 1);
                            }
                        }
                    }

                    @Override
                    public void cancelled() {}
                })).start();
            } else {
                String link = notelink.NoteLinkBuilder.build(noteGuid, "" + userId, shardId);
                notelink.NoteLinkCopier.copy(link, true);
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.operation_failed, 1);
        }
    }

    public void openTemplateGallery() {
        awaitingLinkResult = true;
        com.obnevio.utils.AccountTypeHelper.AccountType accountType = com.obnevio.utils.AccountTypeHelper.INSTANCE.getAccountType();
        // Business and EN account types open the regular gallery with the UNO source. Every other
        // account type opens the supernote templates.
        if (accountType != com.obnevio.utils.AccountTypeHelper.AccountType.BUSINESS_BUSINESS
                && accountType != com.obnevio.utils.AccountTypeHelper.AccountType.BUSINESS_PERSIONAL
                && accountType != com.obnevio.utils.AccountTypeHelper.AccountType.EN) {
            TemplateGalleryActivity.launchSupernoteTemplates(this, getCurrentGuid(), getNoteTitle(), getSupernoteId(), getSupernoteType(),
                    mTemplateSource, true, isLinkedNotebook());
        } else {
            TemplateGalleryActivity.launchTemplates(this, getCurrentGuid(), getNoteTitle(), isBusinessNote(),
                    templates.TemplateSource.UNO, isLinkedNotebook());
        }
    }

    protected void syncNoteThen(final boolean displayProgress, final boolean syncNotebook, final Callback callback) {
        // The progress dialog is always posted to the UI thread.
        if (displayProgress) {
            mActivity.runOnUiThread(this::showConvertingDialog);
        }

        // Saving comes before the sync call so the sync picks up local edits. A notebook sync uses
        // saveAndSync unless editing is disabled. A note-only sync saves only when a save is
        // needed.
        if (!syncNotebook && needsSave()) {
            saveNote(false, false);
        } else if (syncNotebook && !isEditingDisabled()) {
            saveAndSync(false, false, null, true);
        }

        getAccount().getSyncManager().syncNote(getNoteGuid(), isLinkedNotebook(), mLinkedNotebookGuid, mBusinessId, mNoteUsn,
                result -> runCallback(callback, result));
    }

    @Override
    protected void onEditRequested() {
        // Edit requests are ignored while busy. Pending notes go through handlePendingEdit instead
        // of entering edit mode directly.
        if (isBusy()) {
            return;
        }

        if (isPending()) {
            handlePendingEdit();
        } else {
            enterEditMode(true);
        }
    }

    @Override
    public void showAttachment(Attachment attachment) {
        super.openAttachment(attachment, true);
    }

    public void openUri(Uri uri) {
        // These flags are set before the broker activity starts, so they are already in place when
        // it returns with request code 120.
        uriBrokerLaunched = true;
        awaitingLinkResult = false;
        mSaveRequested = true;
        startActivityForResult((new Intent(Intent.ACTION_VIEW, uri, mContext, URIBrokerActivity.class)), 120);
    }

    public void refreshEditableState() {
        updateEditableState(false);
    }

    public void updateEditableState(final boolean ignoreLock) {
        // Posted to the handler, so the editable state is applied later, not during this call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean canEdit = CeNoteFragment.this.canEditNote();
                // With ignoreLock true, locked content can still become editable if the note
                // itself is editable.
                if (ignoreLock) {
                    CeNoteFragment.this.mRichText.setEditable(canEdit);
                } else {
                    CeNoteFragment.this.mRichText.setEditable(!CeNoteFragment.this.mRichText.isContentLocked() && canEdit);
                }
                boolean titleFocusable = !CeNoteFragment.this.mNotePermissions.readOnly;
                if (titleFocusable) {
                    int role = (Integer) new spaces.SpaceRepository().getNoteRole(CeNoteFragment.this.getNoteGuid()).i(0);
                    // A role of 0 applies no role restriction. Any other role must equal the OWNER
                    // or MANAGER_CONTENT ordinal, so reordering SpaceRole changes this result.
                    if (role != 0) {
                        titleFocusable = role == roles.SpaceRole.OWNER.ordinal()
                                || role == roles.SpaceRole.MANAGER_CONTENT.ordinal();
                    }
                }
                if (titleFocusable) {
                    List<String> restrictedGuids = (List) new spaces.SpaceRepository()
                            .getRestrictedNoteGuids(CeNoteFragment.this.mSpaceId).i(Collections.emptyList());
                    // A note whose guid is in the space's restricted list never gets a focusable
                    // title.
                    if (restrictedGuids != null) {
                        titleFocusable = !restrictedGuids.contains(CeNoteFragment.this.getNoteGuid());
                    }
                }
                CeNoteFragment.this.mTitle.setFocusable(titleFocusable);
                CeNoteFragment.this.mTitle.setFocusableInTouchMode(titleFocusable);
                CeNoteFragment.this.updateEditSkittleAppearance();
            }
        });
    }

    @Override
    protected void onNoteLoaded() {
        super.onNoteLoaded();
        applyForegroundSnapshot();
        // The theme is re-applied only when the content has been flagged dirty.
        if (mRichText != null && contentDirty) {
            mRichText.editorBridge.applyTheme(getAppearance().theme);
        }
        MaterialSyncService.Companion.sync(materials.MaterialType.SHARING_THEMES);
        MaterialSyncService.Companion.sync(materials.MaterialType.SHARING_WATER_MARK);
    }

    @Override
    protected void refreshComposer() {
        mRichText.refresh();
    }

    @Override
    protected void awaitNoteReadyForAttachment() throws InterruptedException {
        super.awaitNoteReadyForAttachment();
        log.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown");
        // Blocks the calling thread until the rich text latch is released. An interrupt surfaces
        // as InterruptedException to the caller.
        mRichTextLatch.await();
        log.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!");
    }


    @Override
    public void viewAttachment(final Attachment attachment, final boolean openReadOnly, final boolean useRemoteResource) {
        // An attachment whose URI is not yet a saved one cannot be opened directly, so the note is
        // saved first.
        if (NetworkUtils.isSavedUri(attachment.getUri())) {
            log.debug("viewAttachment()");
            super.viewAttachment(attachment, openReadOnly, useRemoteResource);
        } else {
            log.debug("viewAttachment(): save first before viewing attachment");
            // A note that has never been saved gets a synchronous save. A failure is only logged,
            // and the dialog save below still runs.
            if (mNoteUri == null) {
                try {
                    saveNoteNow(false);
                } catch (Exception e) {
                    log.exception("viewAttachment()", e);
                }
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    resolveAttachmentGuid(attachment);
                    // If no guid can be resolved, the attachment keeps its original URI.
                    if (attachment.mGuid != null) {
                        Uri uri = com.evernote.publicinterface.PublicContract.Resources.buildUri(
                                getAccount().getAccountInfo().getUserId(), isLinkedNotebook(), attachment.mGuid);
                        attachment.setUri(uri);
                    }

                    CeNoteFragment.super.viewAttachment(attachment, openReadOnly, useRemoteResource);
                }
            };
            saveNoteWithDialog(false, runnable, new LockSaveCallback(this, runnable), R.string.saving_note);
        }
    }

    public void checkNoteHasText(final MenuItem item) {
        bq.b0_2.g(new bq.e0_2<Boolean>() {
            @Override
            public void subscribe(final bq.c0_2<Boolean> emitter) throws Exception {
                // Any error ends in updateTemplateMenuItem(item, false). That includes an empty
                // guid and a note count of zero or less.
                String guid = getNoteGuid();
                if (!TextUtils.isEmpty(guid)) {
                    if (Global.accountManager().getCurrentAccount().getDatabase().getNoteCount(guid) <= 0) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    InputStreamReader inputStreamReader = new InputStreamReader(getAccount().getContentHelper().openNoteContent(guid, mIsLinked));
                    emitter.onSuccess(!TextUtils.isEmpty(new k_2().j(inputStreamReader).toString()));
                } else {
                    emitter.onError(new Throwable());
                }
            }
        }).N(oq.a_2.c()).D(eq.a_2.c()).L(new gq.g_2<Boolean>() {
            @Override
            public void accept(Boolean hasTextInNote) throws Exception {
                updateTemplateMenuItem(item, hasTextInNote);
            }
        }, new gq.g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                log.error(throwable);
                updateTemplateMenuItem(item, false);
            }
        });
    }

    protected void performMenuAction(int itemId) {
        for (MenuItem item : MenuUtil.items(mOptionsMenu)) {
            if (item.getItemId() == itemId) {
                onOptionsItemSelected(item);
                break;
            }
        }
    }

    // Takes the guid of the matching saved draft resource when the attachment has none yet
    protected void resolveAttachmentGuid(Attachment attachment) {
        if (attachment.mGuid == null) {
            log.debug("viewAttachment(): guid not found for resource hash " + attachment.getHash());
            // Nothing happens when the draft list is null. Otherwise the first draft with the same
            // CE reference and a non-empty guid wins.
            List<DraftResource> list = mRichText.getDraftResources();
            if (list != null) {
                for (DraftResource resource : list) {
                    if (resource instanceof AttachmentCe && attachment instanceof AttachmentCe
                            && TextUtils.equals(((AttachmentCe) resource).mCeReference, ((AttachmentCe) attachment).mCeReference)
                            && !TextUtils.isEmpty(resource.mGuid)) {
                        attachment.mGuid = resource.mGuid;
                        log.debug("viewAttachment(): updating guid for resource hash " + attachment.getHash());
                        return;
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        // Only the attachment list is returned. The second list passed in is discarded.
        collectAttachments(list, new ArrayList<>());
        return list;
    }

    @Override
    protected void onNoteShareClicked() {
        EventTracker.trackEvent("note_share", "click_note_share", "");
        // Taps are ignored while actions are pending.
        if (hasPendingActions()) {
            log.debug("onNoteShareClicked(): Pending actions exist, ignoring tap");
        } else {
            // Only a ready, saved, clean note skips the save. Otherwise the same banner-or-share
            // decision runs after the save completes.
            if (mEditorState.isReady() && isNoteSaved() && !isDirty()) {
                if (shouldShowSpaceBanner()) {
                    resetEditState();
                } else {
                    super.onNoteShareClicked();
                }
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (CeNoteFragment.this.shouldShowSpaceBanner()) {
                            CeNoteFragment.this.resetEditState();
                        } else {
                            CeNoteFragment.super.onNoteShareClicked();
                        }

                    }
                };

                saveNoteWithDialog(true, runnable, new ShareSaveCallback(this, runnable), R.string.saving_note);
            }
        }
    }

    public void applyViewMode(boolean useDarkMode) {
        ShareNoteDialog.Companion.reset();
        mRichText.setWebViewBackgroundColor(ContextCompat.getColor(getContext(), R.color.ce_background));
        mRichText.editorBridge.resetTheme();
        applyDarkMode(useDarkMode);
        // View.setForeground exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getView().setForeground(null);
    }

    protected void onOverflowButtonClick() {
        // Ignored while the composer is busy. The throttle allows at most one launch per 1000 ms.
        if (!mRichText.isBusy()) {
            if (clickThrottle.canClick()) {
                clickThrottle.markClicked();
                Intent rightDrawerMenuIntent = new Intent(mContext, com.evernote.ui.phone.PhoneScreens.RightDrawer.getActivityClass());
                ArrayList<RightDrawerCeMenuActivity.MenuItemState> rightDrawerItems = buildRightDrawerMenuItems();
                rightDrawerMenuIntent.putParcelableArrayListExtra("item_states", rightDrawerItems);
                // Starting an activity for a result from a detached fragment would throw, so the
                // launch is skipped and a warning logged.
                if (isAttachedToActivity()) {
                    startActivityForResult(rightDrawerMenuIntent, 118);
                } else {
                    log.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult");
                }
            }
        }
    }

    @Override
    protected void onSuspendChanged(boolean suspended) {
        super.onSuspendChanged(suspended);
        // Any pending delayed save is cancelled whenever the suspend state changes, in either
        // direction.
        cancelDelayedSave();
    }

    public void applyItemState(int id) {
        captureLongImage(id);
    }



    @Override
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        updateEditSkittleAppearance();
        if (findInNoteControl != null) {
            findInNoteControl.onPrepareMenu(menu);
        }
    }

    @Override protected void onNoteContentRendered() {
        super.onNoteContentRendered();
        if (imageHandler != null) {
            // The view mode is re-applied only once, after rendering finishes, while the image
            // handler is still active.
            if (imageHandler.isActive()) {
                imageHandler.complete();
                applyViewMode(darkModeEnabled);
            }
        }
    }

    @Override
    public notetype.NoteType getNoteType() {
        // Missing metadata is reported as the DEFAULT note type.
        if (mNoteMetadata == null) {
            return notetype.NoteType.DEFAULT;
        }
        return mNoteMetadata.getType();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back closes find-in-note only when it is active and the control exists.
                // Otherwise the key falls through to the checks below.
                if (mFindInNoteActive) {
                    if (findInNoteControl != null) {
                        findInNoteControl.close();
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                // The menu key always opens the overflow drawer and is always consumed.
                onOverflowButtonClick();
                return true;
            }
            default: {
                break;
            }
        }

        // The order matters here: key shortcuts come first, then the composer, and then the
        // superclass.
        if (shouldHandleKeyShortcut(keyCode, event)) {
            updateSearchState();
            return true;
        }
        if (mRichText != null && mRichText.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
