package com.evernote.ui.note;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.audio.AudioController;
import com.evernote.client.Account;
import com.evernote.client.tracker.EventTracker;
import com.evernote.database.type.Resource;
import com.evernote.help.Throttle;
import com.evernote.help.ValueGate;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.provider.NotebookHelper;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.sharing.qzone.QzoneShareListener;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.DeviceUtils;
import com.evernote.util.DialogUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.MimeUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteHelper;
import com.obnevio.eldaren.R;
import com.obnevio.utils.NoteToPdfConverter;
import com.obnevio.utils.PdfNoteSaver;

import anim.FadeOutListener;
import callback.SaveCallback;
import config.RemoteConfig;
import velvitra.VelviTraRole;
import crypto.DecryptionCache;
import diagnostics.DiagnosticLog;
import dragdrop.DragListener;
import dragdrop.DropData;
import errors.UtilException;
import fetcher.NoteFetcher;
import fetcher.NoteFetcherImpl;
import image.ImageHandler;
import lock.ConvertLockResult;
import lock.EditLock;
import logging.Logger;
import model.Note;
import permission.NoteAccess;
import summary.Summarizer;
import summary.SummaryCallback;
import summary.SummaryListener;
import tracking.TrackingParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollListener,
                                                                                   QzoneShareListener {

    protected final static Logger log = Logger.getLogger(CeNoteFragment.class);
    protected FindInNoteControl findInNoteControl;
    protected EditSkittle editSkittle;

    private SkittlesController skittlesController;

    ViewStub viewStub;

    protected ProgressDialog convertingDialog;
    private MenuItem summaryMenuItem;
    private AlertDialog alertDialog;

    View editToolbar;
    View undoButton;
    View redoButton;
    private AudioController audioController;
    private Runnable deferredRunnable;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Refreshes the summary menu item whenever connectivity changes.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver can outlive the fragment's attachment, and the update below uses
            // mActivity.
            if (!isAdded()) {
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                updateSummaryMenuItem();

                if (info != null) {
                    info.isAvailable();
                }
            }
        }
    }

    private ConnectivityReceiver connectivityReceiver;
    private QzonePresenter qzonePresenter;


    public CeNoteFragment() {
        super();
        this.attachmentHandler = new AttachmentHandler(this);

    }

    public interface Callback {
        void onComplete();
    }

    /**
     * The OK button only dismisses the dialog.
     */
    private void showConvertFailedDialog(int text) {
        DialogUtils.builder(getContext()).setMessage(text).setPositiveButton(R.string.convert_rte_failed_ok, (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    /**
     * Rules: no draft gives false, a null or empty resource list gives true, any ink resource
     * gives false even if convertible ones are present, otherwise true only when at least one MIME
     * type is convertible. Any exception while reading gives false after printing the stack trace.
     */
    private boolean hasConvertibleResources() {
        if (this.noteDraft == null) {
            return false;
        } else {
            try {
                List<DraftResource> resources = this.noteDraft.getDraftResources();
                if (resources != null && resources.size() != 0) {
                    boolean haveInkResource = false;
                    boolean haveConvertibleResource = false;
                    Iterator<DraftResource> iterator = resources.iterator();

                    while (iterator.hasNext()) {
                        Resource res = iterator.next();
                        if (TextUtils.equals(res.mMime, "application/vnd.evernote.ink")) {
                            haveInkResource = true;
                        } else if (MimeUtils.isConvertibleMime(res.mMime)) {
                            haveConvertibleResource = true;
                        }
                    }

                    if (!haveInkResource && haveConvertibleResource) {
                        return true;
                    }

                    return false;
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    public DecryptionCache decryptionCache = new DecryptionCache();

    protected boolean isFrozen;
    protected boolean savePending = false;
    private boolean editMode = false;
    private boolean noteOpened = false;

    /**
     * On expiry the value is reset to FALSE, so a TRUE set here lapses after the gate's timeout.
     */
    private ValueGate<Boolean> autoRefreshGate = new ValueGate<Boolean>(3000) {
        @Override
        protected synchronized void onExpire() {
            this.setValue(Boolean.FALSE);
        }
    };

    private boolean summaryChecked = false;


    protected boolean exitRequested = false;
    private boolean layoutReady = false;
    protected boolean awaitingUpload = false;

    private Throttle clickThrottle = new Throttle(1000);

    protected NoteFetcher noteFetcher = new NoteFetcherImpl();

    protected boolean pendingFinish = false;

    protected boolean conversionStarted = false;


    protected boolean richTextEnabled = false;

    protected ViewGroup animatedPanel;

    private boolean contentDirty = false;

    @Nullable
    private ImageHandler imageHandler = null;

    private boolean darkModeEnabled = false;

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void logMakeSummaryClick() {
        Map<TrackingParam, String> params = new HashMap<>();
        Map<String, String> extraAttributes = new HashMap<>();
        Note note = this.noteDraft.getNote();
        if (note != null) {
            extraAttributes.put("note_source_type", note.getSourceType());
        }
        params.put(TrackingParam.NOTE_ID, getNoteGuid());
        params.put(TrackingParam.USER_ID, String.valueOf(Global.accountManager().getCurrentAccount().getUserId()));
        EventTracker.trackEventWithParams("auto_summary", "notedetail_menu", "click_make_summary", params, extraAttributes);
    }

    /**
     * Guarded so startRichText runs at most once per fragment instance.
     */
    private void markRteStarted() {
        if (!this.richTextEnabled) {
            this.richTextEnabled = true;
            super.startRichText();
        }

    }

    private void convertNoteToRte() {
        this.startRteConversion("Convert note to rte.", true, true);
    }

    /**
     * Runs only when undo is an action bar item or the device falls back to the toolbar. The
     * options menu must already hold undo_btn and redo_btn. The fade-in runs only if the toolbar
     * is not already visible, so repeated calls do not restart it.
     */
    private void updateUndoRedoButtons() {
        if (actionBarItemIds.contains(R.id.undo_btn) || !this.isDeviceSupported()) {
            this.undoButton.setEnabled(this.optionsMenu.findItem(R.id.undo_btn).isEnabled());
            this.redoButton.setEnabled(this.optionsMenu.findItem(R.id.redo_btn).isEnabled());
            if (this.editToolbar.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this.appContext, R.anim.fade_in);
                this.editToolbar.setVisibility(View.VISIBLE);
                this.editToolbar.startAnimation(anim);
            }

            this.scheduleEditSkittleHide(false, true);
        }
    }

    /**
     * The dialog can be cancelled with back but not by touching outside it. A null title falls
     * back to the untitled string. A note titled "Trip" is written to Trip.pdf in the app files
     * directory and saved as "Trip(PDF)". Equal titles map to the same file path.
     */
    private void exportNoteToPdf() {

        ProgressDialog convertToPdfDialog  = new ProgressDialog(mActivity);
        convertToPdfDialog.setMessage(getResources().getString(R.string.note_to_pdf_conversion));
        convertToPdfDialog.setIndeterminate(true);
        convertToPdfDialog.setCancelable(true);
        convertToPdfDialog.setCanceledOnTouchOutside(false);
        convertToPdfDialog.show();
        String baseTitle;
        if (noteDraft.getNote().getTitle() == null) {
            baseTitle = getContext().getString(R.string.untitled_note);
        } else {
            baseTitle = noteDraft.getNote().getTitle();
        }
        File file = new File(getContext().getFilesDir(), baseTitle + ".pdf");
        NoteToPdfConverter converter = new NoteToPdfConverter();
        converter.convert(getContext(), richTextComposer.editorWebView, file, new NoteToPdfConverter.Listener() {
            @Override
            public void onSuccess() {
                try {
                    convertToPdfDialog.dismiss();
                    saveExportedPdf(baseTitle + "(PDF)", file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Failure only closes the dialog, with no message shown.
                convertToPdfDialog.dismiss();
            }
        });
    }

    /**
     * Runs as the edit-lock callback. Without the lock it shows the lock failure message instead
     * of converting.
     */
    private void tryConvertToRte() {
        this.dismissProgressDialog();
        if (this.hasEditLock()) {
            this.startRteConversion("Already convert to rte.", true, false);
        } else {
            this.refreshOnUiThread(R.string.convert_rte_failed_lock);
        }

    }

    /**
     * Tablets need a screen width of at least 336 dp, and a failed width lookup counts as
     * unsupported. Phones follow the undo/redo preference.
     */
    private boolean isDeviceSupported() {
        if (DeviceUtils.isTablet(this.mActivity)) {
            try {
                return NetworkUtils.getScreenWidthDp(this.mActivity) >= 336;
            } catch (UtilException e) {
                return false;
            }
        } else {
            return NewNoteFragment.UNDO_REDO_PREF.getValue();
        }
    }

    private void scheduleConvertToRte() {
        this.acquireEditLock(editLockGuid, false, () -> CeNoteFragment.this.tryConvertToRte(), false);
    }

    /**
     * onSaved moves to the UI thread before showing the dialog, because dialogs must be shown
     * there. Save errors are only logged.
     */
    private void saveExportedPdf(String saveTitle, File file) throws Exception {
            PdfNoteSaver saver = new PdfNoteSaver();
            saver.save(saveTitle, "",  getNotebookGuid(), file, new SaveCallback() {
                @Override
                public void onError(String error) {
                    Logger.log("save pdf to note failed = " + error);
                }

                @Override
                public void onSaved(final String noteGuid) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPdfNoteDialog(noteGuid);
                        }
                    });
                }
            });
        }

    /**
     * Both paths sync the note first. Only a non-null result with SUCCESS continues with the
     * caller's callback. Otherwise the edit lock is requested again after the sync.
     */
    private void onConvertLockResult(boolean wasEdited, Callback callback, ConvertLockResult result) {
        if (result != null && result.status == EditLock.Status.SUCCESS) {
            this.continueWithCallback(wasEdited, callback);
        } else {
            this.continueWithCallback(wasEdited, () -> CeNoteFragment.this.scheduleConvertToRte());
            this.trackRteEvent("manuturn_to_rte_noeditlock");
        }

    }

    private void unregisterConnectivityReceiver() {
        if (this.connectivityReceiver != null) {
            this.mActivity.unregisterReceiver(this.connectivityReceiver);
        }
    }

    /**
     * A null access level means editable. View-only and restricted access are recognised by key
     * comparison.
     */
    private boolean canEditNote() {
        NoteAccess review = this.getNoteAccess();
        if (review == null) {
            return true;
        } else {
            return TextUtils.equals(review.getKey(), NoteAccess.VIEW_ONLY.getKey()) || TextUtils.equals(review.getKey(), NoteAccess.RESTRICTED.getKey()) ? false : true;
        }
    }

    /**
     * The lock result is ignored; only the callback runs.
     */
    private static void runCallback(Callback cb, ConvertLockResult result) {
        cb.onComplete();
    }

    private void continueWithCallback(boolean wasEdited, Callback callback) {
        this.syncNoteThen(wasEdited, false, callback);
    }

    /**
     * A no-op until the fragment is ready. The right drawer is refreshed only when it is the
     * current activity.
     */
    @UiThread
    private void refreshMenuStates() {
        if (this.isReady()) {
            this.onModifiedChanged(false);
            this.mActivity.invalidateOptionsMenu();
            this.onPrepareSave();
            Activity current = Global.visibility().getCurrentActivity();
            if (current instanceof RightDrawerCeMenuActivity) {
                ((RightDrawerCeMenuActivity) current).updateStates(this.buildRightDrawerMenuItems());
            }

        }
    }

    /**
     * Does nothing until the menu item exists and a draft is loaded. The item is visible only for
     * logged-in business accounts that can edit the note. It is disabled while offline, deleted,
     * read-only or locked by another user.
     */
    private void updateSummaryMenuItem() {
        MenuItem menuItem = this.summaryMenuItem;
        if (menuItem != null) {
            Account account = Global.accountManager().getCurrentAccount();
            if (null == this.noteDraft) {
                return;
            }
            if (account.getAccountInfo().isBusinessAccount() && account.isLoggedIn() && this.canEditNote()) {
                menuItem.setVisible(true);
                if (NetworkUtils.isNetworkUnavailable(this.mActivity) || this.isDeleted() || this.isEditingDisabled() || this.isLockedByOther()) {
                    menuItem.setEnabled(false);
                    refreshDrawerStates();
                    return;
                }

                Note note = this.noteDraft.getNote();
                if (note != null) {
                    String source = note.getSourceType();
                    String content = note.getContentClass();
                    boolean summaryExist = Summarizer.instance.hasSummary(source);
                    // Starts disabled and is enabled either at once, or later when the word count
                    // allows it. If there is no composer it stays disabled.
                    menuItem.setEnabled(false);
                    // An existing summary for the source type, or a non-empty content class,
                    // enables the item without counting words.
                    if (!summaryExist && StringUtils.isEmpty(content)) {
                        // The minimum comes from remote config and defaults to 500. With that
                        // default, a note of 499 words keeps the item disabled and one of 500
                        // enables it.
                        int minWords = RemoteConfig.getInstance().getInt("note_summary_words_min", 500);
                        if (null != richTextComposer) {
                            ((RichTextComposerCe) richTextComposer).runAfterLoaded(new Runnable() {
                                @Override
                                public void run() {
                                    if (((RichTextComposerCe) richTextComposer).getWordCount() >= minWords) {
                                        EventTracker.trackEvent("auto_summary", "generate_summary", "show_generate_summary");
                                        menuItem.setEnabled(true);
                                        refreshDrawerStates();
                                    }
                                }
                            });
                        }
                    } else {
                        EventTracker.trackEvent("auto_summary", "generate_summary", "show_generate_summary");
                        menuItem.setEnabled(true);
                        refreshDrawerStates();
                    }
                }
            } else {
                menuItem.setVisible(false);
                menuItem.setEnabled(false);
            }
            refreshDrawerStates();
        }
    }

    /**
     * An offline device fails fast with a toast before any shard lookup.
     */
    private void generateSummary() {
        if (NetworkUtils.isNetworkUnavailable(this.mActivity)) {
            ToastUtils.show(R.string.toast_generate_summary_failed);
            return;
        }
        fetchShardIdForNote(new SummaryCallback() {
            @Override
            public void onShardIdReady(String shardId) {
                // A null shard id is sent as an empty string rather than aborting the request.
                if (shardId == null) {
                    shardId = "";
                }

                // Stays null when there is no local notebook record; otherwise the remote GUID is
                // sent.
                String notebookGuid = null;
                NotebookHelper.NotebookInfo notebookRecord = getAccount().getNotebookHelper().getNotebookInfo(getNotebookGuid());
                if (notebookRecord != null) {
                    notebookGuid = notebookRecord.remoteGuid;
                }

                Summarizer.instance.requestSummary(getNoteGuid(), shardId, notebookGuid,
                        new SummaryListener() {
                            @Override
                            public void onFailure() {
                                ToastUtils.show(R.string.toast_generate_summary_failed);
                            }

                            @Override
                            public void onSuccess(String s) {
                                ((RichTextComposerCe) richTextComposer).insertSummary(s);
                            }
                        });
            }

            @Override
            public void onError() {
                ToastUtils.show(R.string.toast_generate_summary_failed);
            }
        });
    }

    /**
     * The order of checks sets which reason wins when several apply. Deleted notes and notes with
     * a deleted parent share one message. Unlike canEditNote, access must not be null here.
     */
    private
    @StringRes
    int getReadOnlyMessageId() {
        NoteAccess access = getNoteAccess();
        if (access.isRestricted(false, getAccount().getAccountInfo().isBusinessAccount()) && !readOnlyOverride) {
            if (noteState.needsPermission) {
                return R.string.note_readonly_ask_permission;
            } else if (isLockedByOther()) {
                return R.string.note_readonly_another_user;
            } else if (isDeleted()) {
                return R.string.note_editor_cannot_modify_deleted_file;
            } else if (isParentDeleted()) {
                return R.string.note_editor_cannot_modify_deleted_file;
            } else if (awaitingLinkResult) {
                return R.string.note_editor_text_size_over_limit;
            } else if (exitRequested) {
                return R.string.notebook_not_synced_error;
            } else if (getVelviTraRole() == VelviTraRole.MEMBER_READ.getRole()) {
                return R.string.co_space_note_readonly_ask_permission;
            } else {
                // Reached only when the note counts as restricted but no known reason matches. An
                // error is reported and a generic message is returned.
                ErrorReporter.report(new IllegalStateException("The note can be edited"));
                return R.string.unknown_error;
            }
        } else {
            return access.getReadOnlyMessage();
        }
    }


    /**
     * Each path ends in exactly one of onShardIdReady or onError. A missing draft or header view
     * fails at once. Co-space notes resolve the shard from velviTraGuid, other notes from their
     * notebook.
     */
    private void fetchShardIdForNote(SummaryCallback callback) {
        if (this.noteDraft == null || this.noteHeaderView == null) {
            callback.onError();
            return;
        }

        if (this.noteHeaderView.velviTraNote) {
            VelviTraNoteHelper.Companion.getShardId(velviTraGuid).m1(new gq.g_2<String>() {
                @Override
                public void accept(String shardId) throws Exception {
                    callback.onShardIdReady(shardId);
                }
            }, new gq.g_2<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    callback.onError();
                    log.error(throwable);
                }
            });
        } else {
            bq.b0_2.g(new bq.e0_2<String>() {
                @Override
                public void subscribe(bq.c0_2<String> it) throws Exception {
                    it.onSuccess(noteHeaderView.resolveNotebook(
                            Global.accountManager().getCurrentAccount(),
                            getNoteGuid(),
                            getTitle()
                    ).getShardId());
                }
            }).N(oq.a_2.c()).D(eq.a_2.c())
                    .L(new gq.g_2<String>() {
                        @Override
                        public void accept(String shardId) throws Exception {
                            callback.onShardIdReady(shardId);
                        }
                    }, new gq.g_2<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callback.onError();
                            log.error(throwable);
                        }
                    });
        }
    }

    /**
     * The toolbar goes INVISIBLE first, so it still holds its space while the panel slides down by
     * the toolbar's height over 200 ms. Only at the end is the panel reset to 0 and the toolbar
     * made GONE, so the layout collapses in one step. Without a panel the toolbar stays INVISIBLE.
     */
    protected final FadeOutListener fadeOutListener = new FadeOutListener() {

        @Override public void onFadeStart(Animation animation) {
            editToolbar.setVisibility(View.INVISIBLE);
            if (animatedPanel != null) {
                animatedPanel.animate()
                             .setDuration(200)
                             .translationY(editToolbar.getHeight())
                             .setListener(new AnimatorListenerAdapter() {
                                 @Override public void onAnimationEnd(final Animator animation) {
                                     animatedPanel.setTranslationY(0);
                                     editToolbar.setVisibility(View.GONE);
                                 }
                             })
                             .start();
            }
        }

        @Override
        public void onFadeEnd(final Animation animation) {
        }

        @Override
        public void onFadeCancel(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Skips when the activity is gone, exited or the fragment is destroyed. mActivity must be an
     * EvernoteFragmentActivity.
     */
    private Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity == null || ((EvernoteFragmentActivity) mActivity).isExited() || fragmentDestroyed) {
                return;
            }

            log.debug("AUTO SAVE RUNNABLE STARTING ");

            // Saves only in the CHECK icon state. The save gate is set even when save-and-continue
            // is disabled.
            if (getNavigationIconState() == MaterialMenuDrawable.IconState.CHECK) {
                saveStateGate.setValue(Boolean.TRUE);

                if (isSaveAndContinueEnabled2()) {
                    DiagnosticLog.log("AUTO SAVE IN PROGRESS");
                    log.debug("AUTO SAVE IN PROGRESS");
                    saveNote(false);
                }
            }
            DiagnosticLog.log("AUTO SAVE DONE");
            log.debug("AUTO SAVE DONE");
        }
    };

    /**
     * Returns early when the toolbar is not visible, so the fade does not restart.
     */
    private final Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (editToolbar.getVisibility() != View.VISIBLE) {
                return;
            }

            Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.fade_out_slow);
            anim.setAnimationListener(fadeOutListener);
            editToolbar.startAnimation(anim);
        }
    };


    /**
     * A pinned toolbar stays shown. Other pending posts of this runnable are dropped before
     * hiding.
     */
    protected final Runnable hideRunnable = new Runnable() {
        @Override public void run() {
            if (!isToolbarPinned()) {
                mHandler.removeCallbacks(hideRunnable);
                setToolbarShown(false);
            }
        }
    };

    private boolean deferred = false;


    private boolean awaitingLinkResult = false;



    /**
     * Attaches every item that has a URI, naming it by its text or else by the current time in
     * milliseconds. Success reflects only the last URI handled, and tracking fires once per drop.
     */
    private final DragListener dropListener = new DragListener() {

        @Override
        public boolean onDropEvent(List<DropData.Item> dropItems) {
            log.debug("mDragListener.onDropEvent():: " + dropItems);
            if (dropItems == null) {
                return false;
            }

            boolean success = false;

            for (DropData.Item item : dropItems) {
                if (item.uri != null) {
                    log.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri);
                    CharSequence cs = item.text;
                    String name = (cs != null) ? cs.toString() : "" + System.currentTimeMillis();
                    success = handleDragAndDropUri2(item.mimeType, name, item.uri);
                } else {
                    log.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.");
                }
            }

            log.debug("mDragListener.onDropEvent():: returning " + success);

            if (success) {
                EventTracker.trackEventWithValue("internal_android", getTrackingLabel(), "MultiWindowDragAndDrop", 0L);
            }

            return success;
        }
    };


    /**
     * names holds each URI item's MIME type, in the same order as uris, and is passed as the type
     * argument.
     */
    private final DragListener editBoxDropListener = new DragListener() {

        /**
         * Handles a drop event on the edit box. Text items are preferred over URIs.
         */
        @Override
        public boolean onDropEvent(List<DropData.Item> dropItems) {
            log.debug("mEditBoxDragListener.onDropEvent():: " + dropItems);

            if (!simpleRichTextMode) {
                log.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.");
                return false;
            }

            if (dropItems == null) {
                return false;
            }

            boolean attachedSomething = false;
            String textToAttach = null;
            List<Uri> uris = new ArrayList<>();
            List<String> names = new ArrayList<>();

            // Extract text items and URIs to their respective containers for later.
            for (DropData.Item item : dropItems) {
                // Text takes priority over an item's URI.
                CharSequence cs = item.text;
                // Whitespace-only text counts as no text, so that item's URI is used instead. If
                // several items carry text, the last one wins.
                if (cs != null && !cs.toString().trim().isEmpty()) {
                    log.debug("mEditBoxDragListener.onDropEvent():: found text");
                    textToAttach = item.text.toString();

                } else if (item.uri != null) {
                    log.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    names.add(item.mimeType);
                    uris.add(item.uri);
                }
            }

            // If there's text, attach it; otherwise attach any attachments; otherwise forget it.
            if (textToAttach != null) {
                attachedSomething = ((RichTextComposerCe) richTextComposer).insertText(textToAttach);
                log.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            } else if (!uris.isEmpty()) {
                for (int i = 0; i < uris.size(); i++) {
                    attachedSomething = handleDragAndDropUri2(names.get(i), "attachment", uris.get(i));
                    log.debug("mEditBoxDragListener.onDropEvent():: attaching uri");
                }
            } else {
                log.debug("mEditBoxDragListener.onDropEvent():: nothing to attach");
            }

            if (attachedSomething) {
                EventTracker.trackEventWithValue("internal_android", getTrackingLabel(), "MultiWindowDragAndDrop", 0L);
            }

            log.debug("mEditBoxDragListener.onDropEvent():: returning " + attachedSomething);
            return attachedSomething;
        }
    };


}
