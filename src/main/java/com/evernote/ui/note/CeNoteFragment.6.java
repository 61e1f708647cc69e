package com.evernote.ui.note;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import bus.MessageBus;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.ce.event.ActivateAppCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.formdialogrequest.FormDialogResults;
import com.evernote.client.tracker.EventTracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.sharing.qzone.IQzonePresenter;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.sharing.qzone.QzoneView;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.helper.AttachmentHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NoteStateHelper;
import com.evernote.ui.phone.Navigation;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.evernote.util.Global;
import com.evernote.util.StringUtil;
import com.evernote.util.ThreadUtil;
import com.obnevio.eldaren.R;
import logging.Logger;
import notetasks.NoteFlagTask;
import source.NoteSource;
import stats.UsageTracker;
import theme.ThemeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe>
        implements StretchScrollView.StretchListener, QzoneView {

    protected static final Logger LOGGER = Logger.of(CeNoteFragment.class);

    private IQzonePresenter qzonePresenter;

    protected ProgressDialog convertingDialog;

    private Runnable delayedRefreshRunnable;
    protected boolean isFrozen = false;
    protected FindInNoteControl findInNoteControl;

    private boolean editMode = false;

    private boolean deferred = false;

    private boolean awaitingLinkResult = false;

    protected boolean savingStarted = false;

    @Override
    protected void startWebViewStyleEditing(boolean showKeyboard) {
        // Reaching this path is treated as an error: it is reported and tracked, the user is told,
        // and the note is closed instead of editing.
        ErrorReporter.report(new IllegalStateException("CE should never use WebViewStyle"));
        EventTracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L);
        new ToastUtils.Builder(R.string.note_load_error, 1).build().show();
        closeNote();
    }

    @Override
    protected Drawable getMenuDrawable() {
        // Only the first call builds the drawable and sets its state at once; later calls leave
        // the state to the delayed refresh.
        if (mMaterialMenu == null) {
            mMaterialMenu = new MaterialMenuDrawable(mContext,
                    ThemeUtils.getColor(mActivity, R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN);
            updateMaterialMenuState();
        } else {
            // The runnable is created once and reused, because removeCallbacks only drops posts of
            // the same instance; a fresh runnable per call would let earlier refreshes pile up.
            if (delayedRefreshRunnable == null) {
                delayedRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshMenuIcon();
                    }
                };
            }
            // Removing before posting debounces refreshes: a burst of calls yields one
            // refreshMenuIcon, run 200 ms after the last call.
            mHandler.removeCallbacks(delayedRefreshRunnable);
            mHandler.postDelayed(delayedRefreshRunnable, 200L);
        }
        return mMaterialMenu;
    }

    @Override
    protected boolean canEdit() {
        // Editing needs both the local enable check and the superclass permission.
        return !isEditingDisabled() && super.canEdit();
    }

    public void handleImmediateSave2() {
        LOGGER.log("handleImmediateSave()");
        performSave(false, true, null);
    }

    @Override
    public void onPrepareSave() {
        // For a new note whose find control has a bound menu item, the superclass preparation is
        // skipped.
        if (!mIsNewNote || findInNoteControl == null || findInNoteControl.findMenuItem == null) {
            super.onPrepareSave();
        }
    }

    @Override
    protected void updateMenuItem(MenuItem menuItem, boolean z) {
        NoteStateHelper currentNotesHelper = mNotesHelper;
        // With no helper the item is enabled; otherwise it is disabled when the helper is
        // disabled, and also when z is true and the helper is limited.
        menuItem.setEnabled(currentNotesHelper == null ? true : !currentNotesHelper.disabled && (!z || !currentNotesHelper.limited));
        // Edit mode always hides the item; outside it, z ties visibility to full access, and with
        // z false visibility is left as is.
        if (isInEditMode()) {
            menuItem.setVisible(false);
        } else if (z) {
            menuItem.setVisible(getAccount().getInfo().hasFullAccess());
        }
    }

    @Override
    public MaterialMenuDrawable.IconState getNavigationIconState() {
        boolean isIgnoreDoubleTap = mActivity.isSoftKeyboardVisible() || isPending();
        // The icon is ARROW only when (changes are pending or modified or save mode is on, with no
        // keyboard and nothing pending, or the view is in read mode) and (edit mode, or no title
        // view, or the title lacks focus). Every other case gives CHECK.
        boolean showCheck = (mSaveState.hasPendingChanges() || isContentModified() || mSaveModePref.get()) && !isIgnoreDoubleTap;
        if (showCheck || mViewMode == mModeController.getReadMode()) {
            return (isInEditMode() || mTitleView == null || !mTitleView.hasFocus())
                    ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.CHECK;
        }
        return MaterialMenuDrawable.IconState.CHECK;
    }

    @Override
    public boolean isPending() {
        // The pending state is the frozen flag, which also decides whether the navigation icon
        // ignores pending changes.
        return isFrozen;
    }

    /**
     * Starts the save for the note content, launching a progress dialog
     * and saving the note.
     * <p/>
     *
     * @param finishActivityAfter True if the activity should be finished when the save is complete.
     * @param task                Runnable to perform when save is complete.
     */
    public void saveNote(final boolean finishActivityAfter, final Runnable task) {
        saveNoteWithDialog(finishActivityAfter, task, null, R.string.saving_note);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        refreshNoteMenu();
        enableEditableAfterDelay();
    }

    /**
     * Saves the note, preparing and displaying a modal progress dialog in the process
     * <p/>
     *
     * @param finishActivityOnCompletion True if the activity should be finished when the save is complete.
     * @param task                       Runnable to perform when save is complete.
     * @param completionCallback         Callback for the save; a default one is used when null
     * @param progressDialogTextResource Text of the progress dialog to be displayed to the user
     */
    public void saveNoteWithDialog(final boolean finishActivityOnCompletion,
                                   final Runnable task,
                                   DefaultCompletionCallback completionCallback,
                                   final int progressDialogTextResource) {
        // A null callback is replaced by a default one, so the rest of the method never checks for
        // null.
        final DefaultCompletionCallback callback = completionCallback == null ? new DefaultCompletionCallback() : completionCallback;

        // The dialog is created and shown inside a posted runnable, so this method may be called
        // from any thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareForSave();
                final ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(CeNoteFragment.this.mActivity.getString(progressDialogTextResource));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                // Cancelling only dismisses the dialog and marks the callback cancelled; nothing
                // here stops the save started below.
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                callback.markCancelled();
                            }
                        });
                progressDialog.show();
                // The dialog is stored and attached to the callback before startSave, so it is
                // already in place when the save reports back.
                mProgressDialog = progressDialog;
                callback.setCompletion(task, finishActivityOnCompletion, progressDialog);
                // finishActivityOnCompletion is passed for both the first and third arguments.
                startSave(finishActivityOnCompletion, false, finishActivityOnCompletion, callback);
            }
        });
    }

    @Override
    public void shareToQzone(String shareType) {
        try {
            // The flag value has the form "<shareType>,<millis>", e.g. "moment,123"; any failure
            // is only printed, and the share goes on without the flag.
            NoteFlagTask task = new NoteFlagTask(getNoteGuid(), mNoteInfo.getNote().getGuid(),
                    mNotebookRef, getAccount().getInfo());
            task.setFlag(mActivity, "QZONE_SHARE_FLAG",
                    shareType + "," + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRichTextToolbarEnabled2() {
        if (!isRichTextSupported())
            return false;

        final boolean inEditMode = isInEditMode();
        final boolean keyboardVisible = mActivity.isSoftKeyboardVisible();
        final boolean toolbarLocked = !mComposer.isToolbarEnabled();
        LOGGER.log("isRichTextToolbarEnabled(): " + inEditMode +
                " / " + keyboardVisible +
                " / " + toolbarLocked);
        // The keyboard state is only logged; the result depends on edit mode, the composer toolbar
        // lock and mToolbarSuppressed.
        return inEditMode && !toolbarLocked && !mToolbarSuppressed;
    }

    @Override
    public void updateToolbarTitle() {
        // A new note with a composer keeps its current toolbar title.
        if (mComposer != null && mIsNewNote) {
            return;
        }
        super.updateToolbarTitle();
        // In the trash, the trash label replaces whatever title the superclass set.
        if (isInTrash()) {
            Toolbar toolbar = this.mToolbar;
            if (toolbar != null) {
                toolbar.setTitle(R.string.trash);
            }
        }
    }

    @Override
    protected String getNoteContent(@Nullable final Map<String, Attachment> newResources) throws IOException {
        return setRichTextFromNote2(newResources, false);
    }

    @Override
    protected boolean handleNewIntent(Intent intent) {
        // Editing is reset only if the fragment is not closing; false is always returned.
        if (!isClosing()) {
            resetEditing();
        }

        return false;
    }

    public void dismissProgressDialog() {
        if (convertingDialog != null) {
            convertingDialog.dismiss();
        }
    }

    @Override
    public Dialog buildDialog(int id, int categoryId) {
        if (id == 3428) {
            // While closing, no dialog is built for this id.
            return isClosing() ? null : buildNoteLockDialog(id);
        }
        return super.buildDialog(id, categoryId);
    }

    @Override
    protected void registerEditorCallbacks() {
        ((RichTextComposerCe) mComposer).setDirtyStatusListener(value ->
                logClearDirtyStatus(value));
    }

    private boolean contentDirty = false;

    @Override
    public String getDisplayTitle() {
        return super.getDisplayTitle();
    }

    protected void runWhenReady(Runnable runnable) {
        queueTask(new SaveTask(this, runnable));
    }

    public void enableEditing() {
        mComposer.setEditable(true, new RichTextComposerCe.EditableListener() {
            @Override
            public void onEditable() {
                ((RichTextComposerCe) mComposer).requestEditorFocus();
            }
        });
    }

    @Override
    protected void addUnsavedAttachments(@NonNull ArrayList<Attachment> attachments, @NonNull ArrayList<AttachmentHelper.Info> infoToDraw) {

        super.addUnsavedAttachments(attachments, infoToDraw);

        // A null list adds nothing; each unsaved resource is added once unless an attachment with
        // the same hash bytes is already listed.
        List<DraftResource> unsaved = ((RichTextComposerCe) mComposer).getUnsavedResources();
        if (unsaved != null)
            for (DraftResource res : unsaved) {
                boolean contains = false;
                for (Attachment att : attachments) {
                    // Arrays.equals compares array contents, so two separate arrays holding the
                    // same hash count as a match.
                    contains = Arrays.equals(att.mResourceHash, res.mResourceHash);
                    if (contains) {
                        break;
                    }
                }
                if (!contains) {
                    LOGGER.log("adding unsaved attachment to list: " + res.getUri() + " of size " + res.mLength);
                    // This cast assumes every unsaved draft resource from this composer is an
                    // AttachmentCe; any other type throws ClassCastException.
                    attachments.add((AttachmentCe) res);
                    // The length is narrowed to int, so sizes above Integer.MAX_VALUE wrap.
                    infoToDraw.add(new AttachmentHelper.Info(res.getUri().toString(), (int) res.mLength, false));
                }
            }
    }

    @Override
    protected void onModifiedChanged(boolean isModified) {
        super.onModifiedChanged(isModified);
        // Once set by a dirty state, editMode stays true; this line never clears it.
        editMode |= mDirty;
    }

    protected void updateViewState(boolean editable) {
        setUserEditingState(editable, false, false);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            refreshEditableState();
            refreshOptionsMenu();
            updateEditSkittleAppearance2();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Activity topActivity = Global.visibility().getVisibleActivity();
        if (topActivity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) topActivity).setNoteModified();
        }
        // With the save-mode preference on and no keyboard shown, editing stops; otherwise a
        // refresh is scheduled and a save requested.
        if (mSaveModePref.get() && !mActivity.isSoftKeyboardVisible()) {
            stopEditing(false);
        } else {
            scheduleAutoRefresh();
            requestSave(null, false);
        }
    }

    @Override
    public String getTitle() {
        return mNoteInfo.getNote().getTitle();
    }

    protected boolean shouldHandleKeyShortcut(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Search always counts; F counts only with Ctrl held, and a null event never does.
        return keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed();
    }

    public void setContentDirty(boolean isDirty) {
        // Assigning the same value is a no-op.
        if (contentDirty == isDirty) {
            return;
        }
        contentDirty = isDirty;
    }

    public void setSkipSave() {
        deferred = true;
        refreshEditableState();
    }

    @Override
    protected int getLayoutId() {
        return DeviceUtils.isTablet() ? R.layout.ce_new_note_layout_tablet : R.layout.ce_new_note_layout;
    }

    protected boolean isSaveAndContinueEnabled2() {
        // Save-and-continue is offered only when the save state allows it, the note is writable
        // and editable, and the content is not modified.
        final boolean shouldSave = mSaveState.canSaveAndContinue()
                && !isReadOnly()
                && !isEditingDisabled()
                && !isContentModified();

        LOGGER.log("isSaveAndContinueEnabled(): " + shouldSave);
        return shouldSave;
    }

    @Override
    public void onProgressUpdate(String val, long progress) {
        super.onProgressUpdate(val, progress);
    }

    @Override
    public void onTextChanged2(String notebookName) {
        super.onTextChanged2(notebookName);
        refreshNoteMenu();
    }

    @Override
    protected void clearEditorState() {
        mComposer.clearState();
    }

    public void processLinkIntent() {
        Intent intent = getStartIntent();
        if (intent != null) {
            String title = intent.getStringExtra("NEED_LINK_TITLE");
            String url = intent.getStringExtra("NEED_LINK_URL");
            // Both extras must be non-empty; the link is applied 200 ms later through the view, so
            // getView must be non-null here.
            if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(url)) {
                getView().postDelayed(new EditableRunnable(this, url, title), 200L);
            }
        }
    }

    protected void showConvertingDialog() {
        // The dialog is built once and reused; it cannot be cancelled by the user, so it stays up
        // until dismissProgressDialog is called.
        if (convertingDialog == null) {
            convertingDialog = new ProgressDialog(mActivity);
            convertingDialog.setIndeterminate(true);
            convertingDialog.setCancelable(false);
            convertingDialog.setCanceledOnTouchOutside(false);
            convertingDialog.setMessage(mContext.getString(R.string.rte_converting));
        }
        convertingDialog.show();
    }

    @Override
    protected void startQzoneShare() throws IOException {
        if (qzonePresenter == null) {
            qzonePresenter = new QzonePresenter(this);
        }
        qzonePresenter.share();
    }

    @Override
    protected void handleAlreadyLocked2() {
        // The lock check runs on a new thread, and the dialog id shown depends on whether the note
        // is already locked.
        new Thread() {
            @Override
            public void run() {
                if (isAlreadyLocked()) {
                    LOGGER.log("handleAlreadyLocked(): showing already locked dialog");
                    CeNoteFragment.this.betterShowDialog(3428);
                } else {
                    LOGGER.log("handleAlreadyLocked(): showing new user editing dialog");
                    CeNoteFragment.this.betterShowDialog(3378);
                }
            }
        }.start();
    }

    @Override
    protected String setRichTextFromNote2(@Nullable Map<String, Attachment> newResources, boolean skipInk) throws IOException {
        // The editable state is updated before the superclass builds the content from the note.
        updateEditableState(skipInk);
        LOGGER.log("setRichTextFromNote(): " + newResources);
        return super.setRichTextFromNote2(newResources, skipInk);
    }

    protected boolean isCeFeatureEnabled() {
        return Global.features().isCeEnabled();
    }

    protected void beginSaving() {
        savingStarted = true;
        saveNoteAsync(true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The composer layout is restored for every result except request 118 carrying item_id
        // full_screen_off; a 118 result with null data still restores it.
        if (requestCode != 118 || (data != null && data.getIntExtra("item_id", 0) != R.id.full_screen_off)) {
            if (mComposer != null) {
                ((RichTextComposerCe) mComposer).restoreLayout();
            }
        }
        switch (requestCode) {
            case 4: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String categoryGuid = data.getStringExtra("EXTRA_NB_GUID");
                    boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    String categoryName = data.getStringExtra("EXTRA_NB_TITLE");
                    // An empty notebook title falls back to the co-space name, so categoryName may
                    // still be null if neither extra is set.
                    if (TextUtils.isEmpty(categoryName)) {
                        categoryName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                    }
                    String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    String spaceNbId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    // Without a draft the note is duplicated at once; otherwise it is saved first,
                    // and the same runnable is passed to both the completion and the
                    // unchanged-note callback.
                    if (mDraft == null) {
                        duplicateNote(categoryGuid, isLinked, categoryName, spaceId, spaceNbId);
                    } else {
                        final DelayedSaveRunnable duplicateRunnable = new DelayedSaveRunnable(CeNoteFragment.this, categoryGuid,
                                isLinked, categoryName, spaceId, spaceNbId);
                        saveNoteWithDialog(false, duplicateRunnable,
                                new NoteNotChangedCallback(CeNoteFragment.this, duplicateRunnable),
                                R.string.saving_note);
                    }
                }
                break;
            }
            case 118: {
                // The id falls back to 0 with no data, but performOptionsItem runs only when data
                // exists.
                final int id = (data != null) ? data.getIntExtra("item_id", 0) : 0;
                if (data != null) {
                    performOptionsItem(id);
                }
                break;
            }
            case 928: {
                // Data is passed through even when null; FormDialogResults.parse decides what that
                // means.
                final FormDialogResponse resp = FormDialogResults.parse(data);
                mComposer.sendEvent(resp);
                break;
            }
            case 1002: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ActivateAppCeEvent event = TemplateGalleryActivity.getActivateAppCeEventFromResult(data);
                    mComposer.sendEvent(event);
                }
                break;
            }
            case 1003: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    TemplateApplyResult result = TemplateGalleryActivity.getTemplateApplyResultFromResult(data);
                    if (result != null) {
                        if (result instanceof TemplateNoteApplyResult) {
                            TemplateNoteApplyResult noteApplyResult = (TemplateNoteApplyResult)result;
                            Intent intent = new Intent(getContext(), Navigation.NoteView.activityClass());
                            intent.putExtra("note_guid", noteApplyResult.getNoteGuid());
                            intent.setFlags(67108864 | 268435456);
                            if (noteApplyResult.isSuperNote()) {
                                intent.putExtra("SOURCE", NoteSource.SUPER_NOTE);
                            }
                            startActivity(intent);
                            // The host is finished only after the next screen has been started.
                            if (getHostActivity() != null) {
                                getHostActivity().finish();
                            }
                        } else if (result instanceof TemplateSpaceApplyResult) {
                            TemplateSpaceApplyResult spaceApplyResult = (TemplateSpaceApplyResult)result;
                            CooperationSpaceDetailActivity.start(
                                    getContext(),
                                    spaceApplyResult.getSpaceGuid(),
                                    spaceApplyResult.getSpaceName());
                            if (getHostActivity() != null) {
                                getHostActivity().finish();
                            }
                        }
                    }
                }
                break;
            }
            case 120: {
                // The link result is handled only while awaitingLinkResult is set, and the flag is
                // cleared so a repeated result is ignored.
                if (awaitingLinkResult) {
                    LOGGER.log("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK");
                    setPendingLink(null);
                    refreshLinks();
                    awaitingLinkResult = false;
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        captureOverflowButton2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getInstance().register(this);
        registerConnectivityReceiver();
        UsageTracker.INSTANCE.track();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        // Only ids the superclass did not build are handled here.
        if (dialog == null) {
            switch (id) {
                case 3438: {
                    dialog = new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.note_stats)
                            .setMessage(Html.fromHtml(mComposer.getNoteStatsHtml()))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    break;
                }
                case 3439: {
                    dialog = new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.error)
                            .setMessage(R.string.render_error)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            closeNote();
                                        }
                                    })
                            .create();
                    break;
                }
                case 3441: {
                    dialog = new ENAlertDialogBuilder(mActivity)
                                    .setTitle(R.string.note_still_loading_dlg_title)
                                    .setMessage(R.string.note_still_loading_dlg_message)
                                    .setPositiveButton(R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    LOGGER.log("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ");
                                                    dialog.dismiss();
                                                    ((RichTextComposerCe) mComposer)
                                                            .continueLoading(RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
                                                }
                                            })
                                    .setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    LOGGER.log("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ");
                                                    dialog.dismiss();
                                                    closeNote();
                                                }
                                            })
                                    .setCancelable(false)
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                LOGGER.log("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ");
                                                dialog.dismiss();
                                                ((RichTextComposerCe) mComposer).continueLoading(RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
                                                return true;
                                            }
                                            return false;
                                        }
                                    })
                                    .create();
                    break;
                }
                // qzonePresenter is created only in startQzoneShare, so this id must not be
                // requested before a share has started.
                case 3440: {
                    dialog = qzonePresenter.createDialog();
                }
            }
        }
        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (findInNoteControl != null) {
            findInNoteControl.bindMenu(menu);
            // For a new note, the find is restarted each time the menu is created.
            if (mIsNewNote)
                findInNoteControl.restartFind();
        }
    }

}
