package com.evernote.ui.note;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import billing.AccountTier;
import bq.v_2;
import bq.w_2;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.EventTracker;
import com.evernote.help.TimeoutValue;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.note.composer.richtext.ce.StateChangeListener;
import com.evernote.sharing.qzone.ShareContentProvider;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AttachmentHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.Global;
import com.evernote.util.LogHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.utils.PrefsUtil;

import convert.ConvertResult;
import crypto.DecryptionCache;
import layout.LayoutHelper;
import lock.NoteLockConfig;
import logging.Logger;
import media.ImageHandler;
import observer.SimpleObserver;
import paywall.DiscountConfig;
import publish.DefaultPublishService;
import publish.PublishService;
import share.ShareScope;
import upsell.UpsellDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe>
    implements StretchScrollView.StretchListener, ShareContentProvider {
    protected static final Logger log = Logger.forClass(CeNoteFragment.class);

    protected boolean awaitingUpload = false;

    public DecryptionCache decryptionCache = new DecryptionCache();

    private boolean editMode = false;

    protected FindInNoteControl findInNoteControl;

    /**
     * onTimeout resets the gate to false, so a true value set on it falls back to false after the
     * 3000 ms timeout.
     */
    private TimeoutValue<Boolean> autoRefreshGate = new TimeoutValue<Boolean>(3000L) {
        @Override
        protected synchronized void onTimeout() {
            setValue(false);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private boolean awaitingLinkResult = false;

    protected boolean isReady;

    private boolean noteLinkOpened = false;

    protected PublishService noteFetcher = new DefaultPublishService();

    protected boolean manualConversion = false;

    protected boolean richTextEnabled = false;

    @Nullable
    private ImageHandler imageHandler = null;

    /**
     * Hides the toolbar only while the user is not interacting. Pending copies of this runnable
     * are removed first; if the user is interacting, nothing is rescheduled.
     */
    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isUserInteracting()) {
                mHandler.removeCallbacks(CeNoteFragment.this.hideRunnable);
                setToolbarShown(false);
            }
        }
    };

    /**
     * View.setForeground needs API 23, so older devices get no snapshot. The cache bitmap is
     * copied before the drawing cache is disabled, because disabling it frees that bitmap. RGB_565
     * keeps no alpha and uses half the memory of ARGB_8888.
     */
    private void applyForegroundSnapshot() {
        if (Build.VERSION.SDK_INT >= 23) {
            View v = getView();
            v.setDrawingCacheEnabled(true);
            getView().setForeground(new BitmapDrawable(getResources(), v.getDrawingCache().copy(Bitmap.Config.RGB_565, false)));
            v.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Stores the published flag and redraws the toolbar title. The returned string is always
     * empty.
     */
    private String applyRefreshFlag(Boolean fresh) {
        isReady = fresh;
        updateToolbarTitle();
        return "";
    }

    private void showTemplateUpgradeDialog() {
        String text = mActivity.getString(R.string.dialog_template_upgrade_msg);

        String tip = DiscountConfig.INSTANCE.getMessage("paywall_discount_templates");
        if (!TextUtils.isEmpty(tip)) {
            text =  tip;
        }

        // A non-empty discount message replaces the default body text. Accepting always targets
        // the PRO tier, and the source falls back to "save_as_custom_template".
        UpsellDialogs.create(
                mActivity,
                ((EvernoteFragmentActivity) mActivity).getString(R.string.dialog_template_upgrade_title),
                mActivity.getString(R.string.dialog_template_upgrade_msg),
                text,
                mActivity.getString(R.string.dialog_template_upgrade_btn_cancel), new Runnable() {
                    @Override
                    public void run() {
                        Account acc = Global.accountManager().getCurrentAccount();
                        AccountTier toTier = AccountTier.PRO;
                        if (mActivity != null) {
                            String source = DiscountConfig.INSTANCE.getSource("paywall_discount_templates");
                            if (TextUtils.isEmpty(source)) {
                                source = "save_as_custom_template";
                            }
                            Intent i = TierCarouselActivity.generateIntent(acc, mActivity, true, toTier, source);
                            mActivity.startActivity(i);
                        }
                        // The accept event is tracked even when mActivity is null and no carousel
                        // starts.
                        EventTracker.trackEvent("templates", "click_accept_upsell", "create_custom_template");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template");
                    }
                }
                ).show();
    }

    private String startNoteFetch() {
        noteFetcher.queryPublished(getNoteGuid(), refresh -> applyRefreshFlag(refresh));
        return "";
    }

    private static String logMessage(String msg) {
        LogHelper.log(log, msg);
        return "";
    }

    private void requestRefresh(String reason) {
        asyncRefreshNote2(reason, false);
    }

    /**
     * If the current account or its info cannot be read, the exception is swallowed and an empty
     * username is sent. A successful unpublish queries the published state again; a failure
     * message is only logged.
     */
    private void confirmUnpublish(DialogInterface dialog, int which) {
        String account = "";
        try {
            Account acc = Global.accountManager().getCurrentAccount();
            account = acc.getAccountInfo().getUsername();
        } catch (Exception e) {
        }
        noteFetcher.unpublish(account, getNoteGuid(), () -> startNoteFetch(), message -> logMessage(message));
    }

    /**
     * The check runs on a new thread, and only the refresh itself is posted to mHandler as message
     * 101. With force the check is skipped; without it a refresh needs a newer version and no
     * unsaved changes, so local edits are not replaced.
     */
    private void asyncRefreshNote2(final String reason, final boolean forceIn) {
        log.debug("asyncRefreshNote(): request to refresh note because of: " + reason);
        final boolean force = forceIn;

        new Thread(new Runnable() {
            public void run() {
                if (force || ((hasNewerVersion()) && !hasUnsavedChanges())) {
                    if (!force) {
                        log.debug("Newer version downloaded, refreshing note");
                    }
                    mHandler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    private static void dismissDialog2(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Does nothing unless the composer is a RichTextComposerCe with a listener set; the second
     * argument is always true.
     */
    private void updateComposerState(String mMode, boolean isEncrypt,
                                     boolean isEditable) {
        if (richTextComposer instanceof RichTextComposerCe) {
            StateChangeListener stateChangeListener = ((RichTextComposerCe) richTextComposer).stateChangeListener;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(mMode, true, isEncrypt, isEditable);
            }
        }
    }

    private void openPreviewNote() {
        EventTracker.trackEvent("discover", "click_publish", "");
        Intent startIntent = PreviewNoteWebActivity.createPreviewNoteIntent(getContext(), getNoteGuid());
        startActivity(startIntent);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Read-only notes and
     * SuperNoteFragment get only an OK that closes the note. dialogId 3428 gets only an
     * edit-anyway OK. Any other id gets both choices.
     */
    private Dialog buildNoteLockDialog(final int dialogId) {
        log.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user)
                .setCancelable(false);

        if (!TextUtils.isEmpty(readOnlyReason) || this instanceof SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A failure in closeNote is logged and not thrown out of the click
                        // handler.
                        closeNote();
                    } catch (Throwable t) {
                        log.logThrowable(t, t);
                    }
                }
            });
        } else if (dialogId == 3428) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.trackEventWithValue("note", "note_action", "edit_anyway", 0L);
                    // The dialog is removed before the lock is overridden, and editing starts only
                    // after the override.
                    betterRemoveDialog(dialogId);
                    overrideLock();
                    startEditing();
                }
            });
        } else {
            builder.setNegativeButton(R.string.dlg_show_lock_action_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.trackEventWithValue("note", "note_action", "edit_anyway", 0L);
                    betterRemoveDialog(dialogId);
                    overrideLock();
                    startEditing();
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        closeNote();
                    } catch (Throwable t) {
                        log.logThrowable(t, t);
                    }
                }
            });
        }
        return builder.create();
    }

    private static void logClearDirtyStatus(Boolean isDirty) {
        log.debug("【CeNoteFragment】 clearCEDirtyStatus : clearCEDirtyStatus = " + isDirty);
    }

    /**
     * The file warning is shown at most once. The preference is written as soon as the dialog is
     * shown, and later calls open the preview at once.
     */
    private void shareNoteWithAttachments() {
        boolean hasShown = PrefsUtil.getBoolean(mActivity, "share_note_with_attachment_file", false);
        if (hasShown) {
            openPreviewNote();
            return;
        }
        bq.u_2.D(new w_2<Boolean>() {
            @Override
            public void subscribe(v_2<Boolean> emitter) throws Exception {
                ArrayList<Attachment> list = new ArrayList<>();
                ArrayList<AttachmentHelper.AttachmentInfo> unsaved = new ArrayList<>();
                addUnsavedAttachments(list, unsaved);
                boolean hasFile = false;
                for (Attachment file : list) {
                    // Attachments whose mType is between 0 and 12, both inclusive, count as files;
                    // null entries are skipped.
                    if (file != null && file.mType >= 0 && file.mType <= 12) {
                        hasFile = true;
                    }
                }
                emitter.onNext(hasFile);
            }
        }).q1(oq.a_2.c())
            .N0(eq.a_2.c())
            .a(new SimpleObserver<Boolean>() {
                @Override
                public void onNext(Boolean hasFile) {
                    if (hasFile) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.note_share_attachments_type_file)
                                .setPositiveButton(R.string.got_it, (dialog, which) -> acknowledge(dialog, which))
                                .create().show();
                        PrefsUtil.putBoolean(mActivity, "share_note_with_attachment_file", true);
                    } else {
                        openPreviewNote();
                    }
                }

                private void acknowledge(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openPreviewNote();
                }
            });
    }

    /**
     * The negative button confirms the unpublish and the positive button cancels it.
     */
    private void showUnpublishDialog() {
            new ENAlertDialogBuilder(getContext())
                    .setMessage(R.string.unpublish_confirm_dialog_title)
                    .setNegativeButton(R.string.confirm, (dialog, which) -> confirmUnpublish(dialog, which))
                    .setPositiveButton(R.string.cancel, (dialog, which) -> dismissDialog2(dialog, which))
                    .create().show();
    }

    private static void emitTrue(v_2 emitter) throws Exception {
        emitter.onNext(Boolean.TRUE);
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    protected void trackRteEvent(String action) {
        EventTracker.trackEventWithParams("RTE", action, " ", getNoteParams());
    }

    private void cancelLockCheck() {
        mHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Only one layout listener is registered at a time. It runs after every layout until it binds
     * the overflow button, then clears the field and unregisters itself so a later call can
     * register again.
     */
    private void captureOverflowButton2() {
        if (layoutListener == null) {
            final String desc = mActivity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    final ArrayList<View> views = new ArrayList<>();
                    // The overflow button is found by the AppCompat overflow content description,
                    // not by id.
                    decorView.findViewsWithText(views, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    if (!isAttachedToActivity()) {
                        return;
                    }

                    // Drop regular action items, only the overflow button is wanted
                    for (Iterator<View> iterator = views.iterator(); iterator.hasNext(); ) {
                        if (iterator.next() instanceof ActionMenuItemView) {
                            iterator.remove();
                        }
                    }

                    if (views.isEmpty()) {
                        log.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty");
                    } else {
                        int index = 0;
                        // In these activities one match uses index 0 and two matches use the
                        // second. Three or more give up for this pass, and the next layout tries
                        // again.
                        if (mActivity instanceof TabletMainActivity
                                || mActivity instanceof MainActivity) {
                            // Two views may be found; then the second one is used
                            switch(views.size()) {
                                case 1:
                                    break;
                                case 2:
                                    index = 1;
                                    break;
                                default:
                                    return;
                            }
                        }

                        final View view = views.get(index);

                        // In a wide MainActivity layout a single match is left alone and the
                        // listener stays registered.
                        if (LayoutHelper.INSTANCE.isWideLayout(mActivity) && mActivity instanceof MainActivity
                                && views.size() == 1) {
                            return;
                        }

                        if (view.getParent() != null && view.getParent() instanceof Toolbar) {
                            return;
                        }
                        // Both AppCompat and platform theme wrappers
                        if (view.getContext() instanceof ContextThemeWrapper || view.getContext() instanceof android.view.ContextThemeWrapper) {
                            // Short and long presses both open the overflow menu; the long press
                            // returns true so the event is consumed.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onOverflowButtonClick();
                                }
                            });

                            view.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    onOverflowButtonClick();
                                    return true;
                                }
                            });

                            layoutListener = null;
                            ViewUtil.removeOnGlobalLayoutListener(decorView.getViewTreeObserver(), this);
                        }
                    }
                }
            };
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Same as applyRefreshFlag, but returns null.
     */
    private String markNeedsRefresh(Boolean fresh) {
        isReady = fresh;
        updateToolbarTitle();
        return null;
    }

    /**
     * The account's uploaded byte count is refreshed before the snapshot content is restored.
     */
    private void recoverNoteFromSnapshot(NoteVersion version, Integer usedSize) {
        log.debug("###### recoveryNoteWithSnapShot");
        updateUploadedSize();
        restoreHistoryNote(version.getSnapshot(), version);
    }

    private void updateRightDrawerStates() {
        Activity activity = Global.visibility().getTopActivity();
        if (activity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) activity).updateStates(buildRightDrawerMenuItems());
        }
    }

    private static void logRecoveryError(Throwable it) throws Exception {
        log.debug("###### recoveryNoteWithSnapShot error = " + it.getMessage());
    }

    /**
     * Reads the uploaded byte count from the user store. On any exception the error is logged and
     * the cached account value is kept.
     */
    private void updateUploadedSize() {
        try {
            EvernoteSession service = EvernoteService.getSession(getContext(), getAccount().getAccountInfo());
            long uploaded = service.getSyncConnection().getUserStoreClient()
                    .fetchUser(service.getAuthenticationToken()).getUploaded();
            log.debug("###### changeUploadedSize uploaded：" + uploaded);
            getAccount().getAccountInfo().setUploaded(uploaded);
        } catch (Exception e) {
            log.error("###### changeUploadedSize error: " + e.getMessage());
        }
    }

    private void onRecoverySuccess() throws Exception {
        log.debug("###### recoveryNoteWithSnapShot success");
        handleImmediateSave2();
    }

    private void refreshDrawerStates() {
        updateRightDrawerStates();
    }

    /**
     * Removes any pending autosave and closes the refresh gate at once, without waiting for its
     * timeout.
     */
    private void cancelDelayedSave() {
        mHandler.removeCallbacks(autoSaveRunnable);
        autoRefreshGate.setValue(false);
    }

    /**
     * Only an automatic conversion calls markRteStarted; both paths track an event and show the
     * same toast.
     */
    private void onConvertToRteSuccess(ConvertResult convertToRichTextResponse) {
        refreshContent();
        dismissProgressDialog();
        if (!manualConversion) {
            markRteStarted();
            trackRteEvent("Autoturn_to_rte_success");
            ToastUtils.show(R.string.convert_success);
        } else {
            trackRteEvent("manuturn_to_rte_success");
            ToastUtils.show(R.string.convert_success);

        }
    }

    @Override
    public String getContentText() throws IOException{
        return shareContent.getText();
    }

    /**
     * A hidden find bar is collapsed; a visible one is marked to reveal again and restarts its
     * search.
     */
    private void updateSearchState() {
        if(findInNoteControl != null) {
            if(findInNoteHidden) {
                findInNoteControl.collapse();
            } else {
                findInNoteControl.markPendingReveal();
                findInNoteControl.restartFind();
            }
        }
    }

    /**
     * Returns false without calling super if the fragment is detached, has exited or has no
     * noteInfo; every other path ends in super.handleSyncEvent2.
     */
    @Override
    public boolean handleSyncEvent2(Context context, Intent intent) {
        log.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());
        if (!isAttachedToActivity() || mbIsExited || noteInfo == null) {
            return false;
        }
        final String action = intent.getAction();
        if ("com.obnevio.action.CHUNK_DONE".equals(action) && !isNewNote) {
            String mNoteBookGuid = linkedNotebookGuid;
            String eventLinkedNotebookGuid = intent.getExtras().getString("linked_notebook_guid");
            // Compare GUIDs if linked note, accounting for possibility one is null
            log.debug("handleSyncEvent(): Chunk Done: " + mNoteBookGuid + " / " + eventLinkedNotebookGuid);
            // Two null GUIDs count as the same notebook, so a sync of the personal notebook
            // matches a note that has no linked notebook.
            if ((mNoteBookGuid == null && eventLinkedNotebookGuid == null) || (mNoteBookGuid != null && mNoteBookGuid.equals(eventLinkedNotebookGuid))) {
                // Only update if the sync that finished on the same notebook as this note
                if (isResumed()) {
                    asyncRefreshNote2("Action Chunk Done containing this notebook, so update", true);
                } else {
                    awaitingLinkResult = true;
                }
                log.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update");
            } else {
                log.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update");
            }
        }

        final String eventNoteGuid = intent.getStringExtra("guid");
        if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {

            // A note_type of 3 ends handling here, before super is reached.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false;
            }

            if (getNoteGuid() == null) {
                return false;
            }

            if (noteLinkOpened) {
                // The old_guid comparison also catches a save that gave this note a new GUID.
                if (TextUtils.equals(eventNoteGuid, getNoteGuid())
                        || getNoteGuid().equals(intent.getStringExtra("old_guid"))) {
                    log.debug("Note " + getNoteGuid() + " was saved after opening a noteLink");
                    awaitingLinkResult = true;
                }
            }

            // the note was saved outside of this process (e.g. from the widget)
            if (!mActivity.isActivityStarted()) {
                if (TextUtils.equals(eventNoteGuid, getNoteGuid())) {
                    log.debug("Note " + getNoteGuid() + " was saved outside (e.g.in widget), while activity was in pause");
                    awaitingLinkResult = true;
                }
            }
        } else if ("com.obnevio.action.NOTE_UPLOADED".equals(action)) {
            final String guid = intent.getStringExtra("guid");
            String oldGuid = intent.getStringExtra("old_guid");
            final String uploadedNotebookGuid = intent.getStringExtra("notebook_guid");
            // The fragment is rebound from the old GUID to the new one before the menu,
            // notebookGuid and any pending share are updated.
            rebindAfterUpload(oldGuid, guid).x(eq.a_2.c()).B(new gq.g_2() {
                @Override
                public void accept(Object o) throws Exception {
                    if (isMenuReady()) {
                        refreshMenuStates();
                    }
                    notebookGuid = uploadedNotebookGuid;
                    // awaitingUpload is cleared before openShare so a later upload event cannot
                    // open the share a second time.
                    if (awaitingUpload) {
                        awaitingUpload = false;
                        log.debug("!!!!! CeNoteFragment ACTION_NOTE_UPLOADED");
                        openShare(ShareScope.SINGLE_NOTE);
                    }
                }

            });
        } else {
            // Events for other notes matter only as a SYNC_ERROR while awaitingUpload is set; the
            // flag is then cleared and a failure toast is shown.
            if (!TextUtils.equals(eventNoteGuid, getNoteGuid())) {
                if ("com.obnevio.action.SYNC_ERROR".equals(action) && awaitingUpload) {
                    awaitingUpload = false;
                    log.debug("!!!!! CeNoteFragment ACTION_SYNC_ERROR");
                    new ToastUtils.ToastBuilder(R.string.save_notebook_failed, 1).build().show();
                }
            } else {
                switch (action) {
                case "com.obnevio.action.NOTE_UPDATED_INTERNAL":
                    if (TextUtils.equals(eventNoteGuid, getNoteGuid())) {
                        requestRefresh(action);
                    }
                    break;
                case "com.obnevio.action.REMINDER_UPDATED":
                    requestRefresh(action);
                    break;
                case "com.obnevio.action.CONTENT_DONE":
                    // A missing usn extra reads as 0; the note refreshes only when the synced usn
                    // differs from the one already loaded.
                    if (TextUtils.equals(eventNoteGuid, getNoteGuid()) && intent.getIntExtra("usn", 0) != noteInfo.getUsn(0)) {
                        requestRefresh(action);
                    }
                    break;
                }
            }
        }
        return super.handleSyncEvent2(context, intent);
    }

    /**
     * A lock is tried only in edit mode; in view mode nothing is locked on resume.
     */
    @Override
    protected void onResumeLockCheck() {
        if (isInEditMode()) {
            log.debug("lock:onResume() in edit mode, lets try to lock");
            tryLockNote(false);
        } else {
            log.debug("lock:onResume() no need to lock (yet)");
        }
        
    }

    /**
     * Editing is locked only while an image handler exists and is processing; a null handler means
     * not locked.
     */
    @Override
    protected boolean isLockedForEdit() {
        return imageHandler != null && imageHandler.isProcessing();
    }

    @Override
    protected boolean isNoteLockEnabled() {
        return NoteLockConfig.INSTANCE.isEnabled();
    }

    @Override
    protected void handleNoteLockTimeout2() {
        log.debug("lock:handleNoteLockTimeout()");
        exitEditMode(true, false, new LockTimeoutCallback(this));
    }

    @Override
    protected void refreshEditControls() {
        updateEditSkittleAppearance();
    }

    @Override
    protected void onActivityResult2(int resultCode, Intent data) {
        // When the notebook changed, the note is saved first and the result reaches super only
        // afterwards. The return keeps super from seeing the result twice.
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("NB_CHANGED", false)) {
            saveThenRun(new Runnable() {
                @Override
                public void run() {
                    CeNoteFragment.super.onActivityResult2(resultCode, data);
                }
            }, false);
            return;
        }
        super.onActivityResult2(resultCode, data);
    }

    /**
     * Clears both conversion flags before the editor mode is switched.
     */
    protected void resetEditState() {
        richTextEnabled = false;
        manualConversion = false;
        switchEditorMode(true, false);
    }
}
