/*
 * Drives a note screen on the CE rich-text composer (mEditTextContent), adding to NewNoteFragment
 * the switch into and out of edit mode, the edit lock, saves behind progress dialogs, sync
 * broadcast handling, options-menu and right-drawer item states, find in note, drag and drop,
 * long-image capture, summaries and RTE conversion. Most work runs on mHandler or the UI thread;
 * background reads use new threads or RxJava io schedulers and report back on the main thread. A
 * refresh sends handler message 101, which builds a fresh note helper off the main thread and then
 * sends 102 to reload the draft. The flags editMode, isFrozen (returned by isPending) and
 * awaitingLinkResult are shared by the menus, the edit skittle and the sync handler. Saves report
 * through DefaultCompletionCallback, whose action runs at most once: after the save, or after the
 * sync when the screen is to finish.
 */
package com.evernote.ui.note;

import tiers.ServiceLevel;
import analytics.NoteParam;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.CheckResult;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import anim.FadeOutListener;
import app.config.ConfigManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import bus.RxBus;
import callback.SaveCallback;
import com.evernote.asynctask.ResultCallback;
import capture.CaptureCallback;
import coedit.CoEditState;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.ce.event.ActivateAppCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.android.ce.formdialogrequest.FormDialogResults;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.audio.AudioController;
import com.evernote.audio.AudioPlayerController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebooks;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.database.type.Resource;
import com.evernote.help.ClickThrottle;
import com.evernote.help.TimedValue;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FindController;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.note.composer.richtext.ce.StateChangeListener;
import com.evernote.provider.NotebookProvider;
import com.evernote.sharing.qzone.IQzonePresenter;
import com.evernote.sharing.qzone.NoteShareHost;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.sharing.qzone.QzoneShareListener;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.NoteAttachmentDialog;
import com.evernote.note.composer.richtext.FormatController;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.helper.AttachmentHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.KeyboardHelper;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NoteStateHelper;
import com.evernote.ui.helper.SingleNoteHelper;
import com.evernote.ui.helper.SelectionHelper;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.phone.Navigation;
import com.evernote.ui.skittles.SkittleScrollTracker;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.BitmapUtils;
import com.evernote.util.DebugUtil;
import com.evernote.util.DeviceUtil;
import com.evernote.util.DeviceUtils;
import com.evernote.util.DialogUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureSet;
import com.evernote.util.ServiceLocator;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.LogHelper;
import com.evernote.util.MenuUtil;
import com.evernote.util.MenuUtils;
import com.evernote.util.MimeUtils;
import com.evernote.util.NoteRefUtil;
import com.evernote.util.NoteUtil;
import com.evernote.util.StackUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.obnevio.c2t.C2tHelper;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.material.vip.common.sync.MaterialSyncService;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.utils.NoteToPdfConverter;
import com.obnevio.utils.PdfNoteSaver;
import com.obnevio.utils.PrefsUtil;
import com.obnevio.velvitra.bean.VelviTraFinishRxBean;
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteHelper;
import com.obnevio.websocket.bean.WebSocketVelviTraBean;
import config.RemoteConfig;
import convert.ConvertResult;
import velvitra.VelviTraRepository;
import crypto.DecryptionCache;
import breadcrumbs.Breadcrumbs;
import diagnostics.DiagnosticLog;
import dialogs.NoteVersionDialog;
import dragdrop.DragListener;
import dragdrop.DropData;
import dragdrop.DropTargetHelper;
import errors.UtilException;
import fetcher.NoteFetcher;
import fullscreen.FullScreenState;
import functional.Maybe;
import image.ImageHandler;
import layout.LayoutHelper;
import lifecycle.Releasable;
import limits.NotebookRestrictions;
import lock.ConvertLockResult;
import lock.EditLock;
import lock.NoteLockConfig;
import logging.Logger;
import model.Note;
import model.LinkedNotebookModel;
import notefetch.FetchResult;
import notesave.ChangeChecker;
import notesave.NoteSaver;
import notesave.SaveCopyDialog;
import notetasks.NoteFlagTask;
import observer.SimpleObserver;
import org.json.JSONObject;
import padland.PadLandUtil;
import paywall.DiscountConfig;
import permission.NoteAccess;
import publish.DefaultPublishService;
import publish.PublishService;
import sharing.ShareRole;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import save.SaveResult;
import share.ShareScope;
import sharefeature.ShareFeature;
import source.NoteSource;
import stats.UsageTracker;
import summary.Summarizer;
import summary.SummaryCallback;
import summary.SummaryListener;
import sync.SaveSyncHelper;
import theme.ThemeUtils;
import tracking.AnalyticsKey;
import upsell.UpsellDialogs;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Note fragment built on the CE rich text composer.
 *
 * Note fragment backed by the CE rich-text composer. It overrides menu preparation, right-drawer
 * menu state, auto refresh, refresh from the server, drag-and-drop attaching and the handling of
 * RTE conversion results.
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollListener,
                                                                                   QzoneShareListener, NoteShareHost, NoteAttachmentDialog.Listener,
                                                                                   com.evernote.android.ce.binding.OptionsPopupListener {

    /**
     * Class logger. LOGGER further down is built the same way and is used interchangeably with
     * this one.
     */
    protected static final Logger log = Logger.forClass(CeNoteFragment.class);
    /**
     * Created in onCreateView from the saved state, so it is null before the view exists; every
     * caller in this class checks it for null first.
     */
    protected FindInNoteControl findInNoteControl;
    /**
     * Inflated into the skittle container by createRootView. updateEditSkittleAppearance logs and
     * returns while it is still null.
     */
    protected EditSkittle editSkittle;

	/**
	 * Created in createRootView. onScrollChanged asks it whether a scroll should change the
	 * skittle and resets it after each change; updateEditSkittleAppearance also passes it the edit
	 * toolbar's visibility.
	 */
	private SkittleScrollTracker skittlesController;

    /**
     * Bound to the rte_toast stub in onCreateView.
     */
    ViewStub viewStub;

    /**
     * Built lazily by showConvertingDialog and reused for every later conversion;
     * dismissProgressDialog hides it and does nothing while it is still null.
     */
    protected ProgressDialog convertingDialog;
    /**
     * Captured when onPrepareItemMenu meets the create_summary item. Until then
     * updateSummaryMenuItem, including the call from the connectivity receiver, does nothing.
     */
    private MenuItem summaryMenuItem;
    /**
     * The no-access dialog. showNoAccessDialog builds it once and shows it again only when it is
     * not already on screen, so repeated space events never stack dialogs.
     */
    private AlertDialog alertDialog;

    /**
     * The undo/redo container found in onCreateView. updateUndoRedoButtons fades it in and
     * hideToolbarRunnable fades it out through fadeOutListener.
     */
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

        /**
         * Re-evaluates the summary item on each connectivity change, since updateSummaryMenuItem
         * disables it while the network is unreachable.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A detached fragment has no hosting activity for the connectivity service or the menu
            // item, so late broadcasts are dropped.
            if (!isAdded()) {
                return;
            }
            // The receiver is registered only for CONNECTIVITY_ACTION, but the action is still
            // compared before acting on it.
            if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                updateSummaryMenuItem();
                if (netInfo != null) {
                    netInfo.isAvailable();
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; unregisterConnectivityReceiver skips
     * the call while this is null.
     */
    private ConnectivityReceiver connectivityReceiver;
    /**
     * The share presenter, created on the first startQzoneShare. onCreateDialog asks it for the
     * dialog of id 3440, so that dialog can only be built after a share was started.
     */
    private IQzonePresenter qzonePresenter;


    /**
     * Installs an AttachmentHandler bound to this fragment in the inherited attachmentHandler
     * field before any view exists.
     */
    public CeNoteFragment() {
        super();
        this.attachmentHandler = new AttachmentHandler(this);

    }

    /**
     * Run once a lock request or note sync has finished. runCallback invokes it whatever the sync
     * result was, so implementations cannot learn from it whether the sync succeeded.
     */
    public interface Callback {
        void onComplete();
    }

    /** Told when the note's sync (conversion) has finished. */
    public interface ConvertListener {
        void onConvert();
    }

    /**
     * Shows text, a string resource id, with a single OK button that only dismisses the dialog.
     * Callers that may be off the UI thread use refreshOnUiThread instead.
     */
    private void showConvertFailedDialog(int text) {
        new ENAlertDialogBuilder(getContext()).setMessage(text).setPositiveButton(R.string.convert_rte_failed_ok, (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    /**
     * Decides whether the draft's resources allow a template. No draft gives false; a null or
     * empty resource list gives true; otherwise the result is true only when no resource is ink
     * and at least one has a convertible MIME type. Any exception while reading gives false.
     * Example: one ink resource plus one convertible resource gives false.
     */
    private boolean hasConvertibleResources() {
        if (this.mDraft == null) {
            return false;
        } else {
            try {
                List<DraftResource> resources = this.mDraft.getDraftResources();
                if (resources != null && resources.size() != 0) {
                    boolean haveInkResource = false;
                    boolean haveConvertibleResource = false;
                    Iterator<DraftResource> iterator = resources.iterator();

                    while (iterator.hasNext()) {
                        Resource res = iterator.next();
                        // Ink wins over everything: a single ink resource makes the result false
                        // however many convertible resources are also present.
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

    /**
     * Holds the encryption arguments given to showDecryptDialog and decrypts note content for
     * applyContent, in editor or viewer form. onTitleChanged passes each new title to it.
     */
    public DecryptionCache decryptionCache = new DecryptionCache();

    /**
     * The user-editing flag: setUserEditingState writes it, isPending returns it,
     * onSaveInstanceState stores it and onCreateView restores it through setUserEditingState.
     */
    protected boolean isFrozen;
    /**
     * Set when a save had to wait; runPendingAction consumes it exactly once, clearing it before
     * it saves.
     */
    protected boolean savePending = false;
    /** Enter/Exit Edit Mode Status for Note */

    private boolean editMode = false;
    private boolean noteOpened = false;

    // Holds TRUE while an auto refresh is scheduled; resets itself after the timeout
    private TimedValue<Boolean> autoRefreshGate = new TimedValue<Boolean>(3000L) {
        // When the 3000 ms run out the gate opens again, so scheduleAutoRefresh may repost the
        // auto save even if the earlier post never ran.
        @Override
        protected synchronized void onTimeout() {
            set(Boolean.FALSE);
        }
    };

    private boolean summaryChecked = false;


    /**
     * Set by requestExit. It makes isEditingDisabled true for good and selects the
     * notebook-not-synced text in getReadOnlyMessageId.
     */
    protected boolean exitRequested = false;
    private boolean layoutReady = false;
    /**
     * When set, the next NOTE_UPLOADED broadcast opens single-note sharing, and a SYNC_ERROR for
     * another guid shows the save-failed toast; either event clears it.
     */
    protected boolean awaitingUpload = false;

    /**
     * Lets onOverflowButtonClick launch the right drawer at most once per 1000 ms, so a double tap
     * opens a single drawer.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(1000L);

    /**
     * A publish service: queryPublished and fetch report whether the note is published (stored in
     * isReady), and unpublish takes the note down.
     */
    protected PublishService noteFetcher = new DefaultPublishService();

    /**
     * Handed to saveNote by runPendingAction, so a save that waited can still finish the screen
     * afterwards.
     */
    protected boolean pendingFinish = false;

    protected boolean conversionStarted = false;


    /**
     * Guards markRteStarted so that startRichText is called only once; resetEditState clears it
     * again.
     */
    protected boolean richTextEnabled = false;

    /**
     * The skittle container; fadeOutListener slides it down by the toolbar's height while the
     * toolbar hides and then puts it back.
     */
    protected ViewGroup animatedPanel;

    /**
     * Changed only through setContentDirty. While true, onNoteLoaded pushes the app's dark theme
     * choice into the editor bridge.
     */
    private boolean contentDirty = false;

    /**
     * The long-image capturer of the current capture. isLockedForEdit is true while it processes,
     * and onNoteContentRendered completes an active one and restores the theme.
     */
    @Nullable
    private ImageHandler imageHandler = null;

    /**
     * The theme captured at the start of captureLongImage; the capture callbacks and
     * onNoteContentRendered hand it to applyViewMode to restore the look after capturing.
     */
    boolean darkModeEnabled = false;

    /**
     * OK-button handler of showConvertFailedDialog; dismissDialog2 does the same for the unpublish
     * dialog's cancel button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Tracks the summary menu tap with the note id and user id; note_source_type is added only
     * when the draft holds a note. The draft itself must not be null here.
     */
    private void logMakeSummaryClick() {
        Map<AnalyticsKey, String> params = new HashMap<>();
        Map<String, String> extraAttributes = new HashMap<>();
        Note note = this.mDraft.getNote();
        if (note != null) {
            extraAttributes.put("note_source_type", note.getSourceType());
        }
        params.put(AnalyticsKey.NOTE_ID, getNoteGuid());
        params.put(AnalyticsKey.USER_ID, String.valueOf(ServiceLocator.accountManager().getAccount().getUserId()));
        Tracker.trackEvent("auto_summary", "notedetail_menu", "click_make_summary", params, extraAttributes);
    }

    /**
     * Idempotent: only the first call after resetEditState starts rich text in the superclass;
     * later calls change nothing.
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
     * Acts only when the undo item sits in the action bar or the device does not get undo/redo
     * through isDeviceSupported. It copies the enabled state of the undo and redo menu items onto
     * the toolbar buttons, fades the toolbar in if it is not visible, and restarts the delayed
     * hide.
     */
    private void updateUndoRedoButtons() {
        if (actionBarItemIds.contains(R.id.undo_btn) || !this.isDeviceSupported()) {
            this.undoButton.setEnabled(this.mOptionsMenu.findItem(R.id.undo_btn).isEnabled());
            this.redoButton.setEnabled(this.mOptionsMenu.findItem(R.id.redo_btn).isEnabled());
            if (this.editToolbar.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this.mContext, R.anim.fade_in);
                this.editToolbar.setVisibility(View.VISIBLE);
                this.editToolbar.startAnimation(anim);
            }

            // Cancels any pending hide and posts a new one after EDIT_TOOLBAR_HIDE_DELAY, so the
            // toolbar stays up for that long after each undo or redo.
            this.scheduleEditSkittleHide(false, true);
        }
    }

    /**
     * Renders the composer's WebView into <title>.pdf in the app's files directory behind a
     * progress dialog, then stores the file as a new note titled "<title>(PDF)". A null title uses
     * the untitled-note string. Example: a note titled Trip gives Trip.pdf and a new note
     * Trip(PDF).
     */
    private void exportNoteToPdf() {

        ProgressDialog convertToPdfDialog  = new ProgressDialog(mActivity);
        convertToPdfDialog.setMessage(getResources().getString(R.string.note_to_pdf_conversion));
        convertToPdfDialog.setIndeterminate(true);
        // No cancel listener is attached, so cancelling only hides the dialog; nothing here tells
        // the converter to stop.
        convertToPdfDialog.setCancelable(true);
        convertToPdfDialog.setCanceledOnTouchOutside(false);
        convertToPdfDialog.show();
        String baseTitle;
        if (mDraft.getNote().getTitle() == null) {
            baseTitle = getContext().getString(R.string.untitled_note);
        } else {
            baseTitle = mDraft.getNote().getTitle();
        }
        File file = new File(getContext().getFilesDir(), baseTitle + ".pdf");
        NoteToPdfConverter converter = new NoteToPdfConverter();
        converter.convert(getContext(), mEditTextContent.webView, file, new NoteToPdfConverter.Listener() {
            @Override
            public void onSuccess() {
                try {
                    convertToPdfDialog.dismiss();
                    // The dialog closes before saving starts; any failure while saving is only
                    // printed and the user gets no message.
                    saveExportedPdf(baseTitle + "(PDF)", file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // A failed conversion only closes the dialog; no message is shown.
                convertToPdfDialog.dismiss();
            }
        });
    }

    /**
     * Callback of the lock request in scheduleConvertToRte: holding the edit lock, the conversion
     * starts; without it, the lock-failure dialog is shown on the UI thread.
     */
    void tryConvertToRte() {
        this.dismissProgressDialog();
        if (this.hasEditLock()) {
            this.startRteConversion("Already convert to rte.", true, false);
        } else {
            this.refreshOnUiThread(R.string.convert_rte_failed_lock);
        }

    }

    /**
     * Decides whether undo/redo is offered. Tablets need a screen at least 336 dp wide, and a
     * failed measurement counts as unsupported; phones follow UNDO_REDO_PREF. Example: a 320 dp
     * tablet gives false, a 600 dp tablet true.
     */
    private boolean isDeviceSupported() {
        if (DeviceUtils.isTablet(this.mActivity)) {
            try {
                return ScreenUtils.getScreenWidthDp(this.mActivity) >= 336;
            } catch (UtilException e) {
                return false;
            }
        } else {
            return NewNoteFragment.UNDO_REDO_PREF.value();
        }
    }

    /**
     * Requests the edit lock on editLockGuid without the extra flags and runs tryConvertToRte when
     * the request returns.
     */
    void scheduleConvertToRte() {
        this.acquireEditLock(editLockGuid, false, () -> CeNoteFragment.this.tryConvertToRte(), false);
    }

    /**
     * Stores the PDF as a new note in the current notebook with an empty second argument. Errors
     * are only logged; success posts the follow-up dialog to the UI thread with the new note's
     * guid.
     */
    private void saveExportedPdf(String saveTitle, File file) throws Exception {
            PdfNoteSaver saver = new PdfNoteSaver();
            saver.save(saveTitle, "",  getNotebookGuid(), file, new SaveCallback() {
                @Override
                public void onError(String error) {
                    log.debug("save pdf to note failed = " + error);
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
     * With the lock held, the note is synced and callback runs. Without it the note is still
     * synced, but the next step becomes a fresh lock attempt through scheduleConvertToRte, and the
     * missing lock is tracked.
     */
    private void onConvertLockResult(boolean wasEdited, Callback callback, ConvertLockResult result) {
        if (result != null && result.status == EditLock.Status.SUCCESS) {
            this.continueWithCallback(wasEdited, callback);
        } else {
            this.continueWithCallback(wasEdited, () -> CeNoteFragment.this.scheduleConvertToRte());
            this.trackRteEvent("manuturn_to_rte_noeditlock");
        }

    }

    /**
     * Only a receiver created by registerConnectivityReceiver is unregistered.
     */
    private void unregisterConnectivityReceiver() {
        if (this.connectivityReceiver != null) {
            this.mActivity.unregisterReceiver(this.connectivityReceiver);
        }
    }

    /**
     * Editing is allowed when the note has no access record, and denied only when its key equals
     * the VIEW_ONLY or RESTRICTED key; keys are compared as strings.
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
     * The result is ignored: the callback runs after failed syncs as well as successful ones.
     */
    private static void runCallback(Callback cb, ConvertLockResult result) {
        cb.onComplete();
    }

    /**
     * wasEdited becomes syncNoteThen's displayProgress, so user-started conversions show the
     * converting dialog; the notebook is never synced on this path.
     */
    private void continueWithCallback(boolean wasEdited, Callback callback) {
        this.syncNoteThen(wasEdited, false, callback);
    }

    @UiThread
    private void refreshMenuStates() {
        // Only for a ready note: clears the modified flag, rebuilds the options menu, prepares
        // saving and, if the right drawer is the current activity, pushes freshly built item
        // states into it.
        if (this.isNoteReady()) {
            this.onModifiedChanged(false);
            this.mActivity.invalidateOptionsMenu();
            this.onPrepareSave();
            Activity current = ServiceLocator.visibility().getCurrentActivity();
            if (current instanceof RightDrawerCeMenuActivity) {
                ((RightDrawerCeMenuActivity) current).updateStates(this.buildRightDrawerMenuItems());
            }

        }
    }

    /**
     * The summary item is visible only for logged-in business accounts that may edit, and disabled
     * offline, in a deleted, read-only or other-locked note. Otherwise it is enabled at once when
     * a summary exists for the source type or the content class is non-empty; a plain note waits
     * for its word count to reach note_summary_words_min (default 500). Example: a 620-word note
     * without summary enables it, a 300-word one stays disabled.
     */
    private void updateSummaryMenuItem() {
        MenuItem menuItem = this.summaryMenuItem;
        if (menuItem != null) {
            Account account = ServiceLocator.accountManager().getAccount();
            // Checked before the account rules, so without a draft the item keeps its previous
            // state.
            if (null == this.mDraft) {
                return;
            }
            if (account.getAccountInfo().isBusinessAccount() && account.isLoggedIn() && this.canEditNote()) {
                menuItem.setVisible(true);
                if (ScreenUtils.isNetworkUnreachable(this.mActivity) || this.isDeleted() || this.isEditingDisabled() || this.isLockedByOther()) {
                    menuItem.setEnabled(false);
                    refreshDrawerStates();
                    return;
                }

                Note note = this.mDraft.getNote();
                if (note != null) {
                    String source = note.getSourceType();
                    String content = note.getContentClass();
                    boolean summaryExist = Summarizer.instance.hasSummary(source);
                    // Disabled first; the word-count callback may enable it later, once the
                    // composer has counted the words.
                    menuItem.setEnabled(false);
                    if (!summaryExist && StringUtils.isEmptyText(content)) {
                        int minWords = RemoteConfig.getInstance().getInt("note_summary_words_min", 500);
                        if (null != mEditTextContent) {
                            ((RichTextComposerCe) mEditTextContent).withNoteStats(new Runnable() {
                                @Override
                                public void run() {
                                    if (((RichTextComposerCe) mEditTextContent).getWordCount() >= minWords) {
                                        Tracker.trackEvent("auto_summary", "generate_summary", "show_generate_summary");
                                        menuItem.setEnabled(true);
                                        refreshDrawerStates();
                                    }
                                }
                            });
                        }
                    } else {
                        Tracker.trackEvent("auto_summary", "generate_summary", "show_generate_summary");
                        menuItem.setEnabled(true);
                        refreshDrawerStates();
                    }
                }
            } else {
                menuItem.setVisible(false);
                menuItem.setEnabled(false);
            }
            // Runs for every path that reaches it, so the right drawer mirrors the item even
            // before the asynchronous word count answers.
            refreshDrawerStates();
        }
    }

    /**
     * Offline it only toasts. Otherwise it resolves the shard id, maps the note's local notebook
     * guid to its remote guid (null when the provider cache has no record) and asks Summarizer;
     * the summary text goes into the composer and any failure toasts.
     */
    private void generateSummary() {
        if (ScreenUtils.isNetworkUnreachable(this.mActivity)) {
            ToastUtils.show(R.string.toast_generate_summary_failed);
            return;
        }
        fetchShardIdForNote(new SummaryCallback() {
            @Override
            public void onShardIdReady(String shardId) {
                if (shardId == null) {
                    // A null shard id is sent as an empty string rather than failing the request.
                    shardId = "";
                }

                String notebookGuid = null;
                NotebookProvider.NotebookInfo notebookRecord = getAccount().getProviderCache().getNotebookInfo(getNotebookGuid());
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
                                ((RichTextComposerCe) mEditTextContent).insertSummary(s);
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
     * While the access is restricted and readOnlyOverride is off, the first matching reason wins
     * in this order: permission needed, locked by another, deleted, parent deleted,
     * awaitingLinkResult, exitRequested, read-only member role. With none of them the state is
     * reported and the unknown-error text is used. An unrestricted access returns its own message.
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
            } else if (getVelviTraRole() == ShareRole.MEMBER_READ.getRole()) {
                return R.string.co_space_note_readonly_ask_permission;
            } else {
                // Restricted access without any known reason is reported as an error but still
                // yields a usable message.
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
        if (this.mDraft == null || this.mNoteHeaderView == null) {
            callback.onError();
            return;
        }

        // velviTra notes look the shard up by velviTraId; no scheduler is applied on this path, so
        // the helper's own threading decides where the callback runs.
        if (this.mNoteHeaderView.velviTraNote) {
            VelviTraNoteHelper.Companion.getShardId(velviTraId).subscribe(new io.reactivex.functions.Consumer<String>() {
                @Override
                public void accept(String shardId) throws Exception {
                    callback.onShardIdReady(shardId);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    callback.onError();
                    log.error(throwable);
                }
            });
        } else {
            // Other notes resolve their notebook on an io thread and hand the shard id back on the
            // main thread; an exception becomes onError.
            io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<String>() {
                @Override
                public void subscribe(io.reactivex.SingleEmitter<String> it) throws Exception {
                    it.onSuccess(mNoteHeaderView.resolveNotebook(
                            ServiceLocator.accountManager().getAccount(),
                            getNoteGuid(),
                            getTitle()
                    ).getShardId());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(String shardId) throws Exception {
                            callback.onShardIdReady(shardId);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callback.onError();
                            log.error(throwable);
                        }
                    });
        }
    }

    /**
     * When the toolbar's fade starts, it becomes INVISIBLE at once, keeping its space while the
     * panel slides down by the toolbar height over 200 ms; at the end the panel moves back and the
     * toolbar turns GONE, so the layout shrinks only after the slide.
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
     * Posted by scheduleAutoRefresh five minutes (300000 ms) after a content change. It does
     * nothing for an exited or destroyed screen, and saves only when the navigation icon shows
     * CHECK and save-and-continue is allowed.
     */
    private Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity == null || ((EvernoteFragmentActivity) mActivity).isExited() || fragmentDestroyed) {
                return;
            }

            log.debug("AUTO SAVE RUNNABLE STARTING ");

            if (getNavigationIconState() == MaterialMenuDrawable.IconState.CHECK) {
                // The save gate is set as soon as the icon shows CHECK, even when
                // save-and-continue then turns the save down.
                saveStateGate.set(Boolean.TRUE);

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
     * Fades the undo/redo toolbar out through fadeOutListener; a toolbar that is not visible is
     * left alone.
     */
    private final Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (editToolbar.getVisibility() != View.VISIBLE) {
                return;
            }

            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_slow);
            anim.setAnimationListener(fadeOutListener);
            editToolbar.startAnimation(anim);
        }
    };


    /**
     * Hides the toolbar unless it is locked; postHideToolbar posts it and cancelLockCheck removes
     * it again.
     */
    protected final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            if (!CeNoteFragment.this.isToolbarLocked()) {
                CeNoteFragment.this.mHandler.removeCallbacks(CeNoteFragment.this.hideRunnable);
                CeNoteFragment.this.setToolbarVisible(false);
            }
        }
    };

    /**
     * Set by setSkipSave; isEditingDisabled then stays true, since nothing in this class clears
     * it.
     */
    private boolean deferred = false;


    /**
     * Shared flag with several writers: sync events set it when this note was saved elsewhere or
     * changed while not resumed, and onResume then refreshes the note; openTemplateGallery sets
     * it, openUri clears it, and the result of request 120 clears it after resetting the pending
     * link. getReadOnlyMessageId also reads it.
     */
    private boolean awaitingLinkResult = false;



    /**
     * Registered on the scroll view for text/uri-list drops. Every item with a URI is attached,
     * named by its text or the current time in milliseconds; the returned success reflects only
     * the last item tried.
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
                    // Example: an item without text dropped at 1234567890123 ms is attached under
                    // the name "1234567890123".
                    String name = (cs != null) ? cs.toString() : "" + System.currentTimeMillis();
                    success = handleDragAndDropUri(item.mimeType, name, item.uri);
                } else {
                    log.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.");
                }
            }

            log.debug("mDragListener.onDropEvent():: returning " + success);

            if (success) {
                Tracker.trackEventWithValue("internal_android", getFragmentName(), "MultiWindowDragAndDrop", 0L);
            }

            return success;
        }
    };


    private final DragListener editBoxDropListener = new DragListener() {

        /**
         * Handles a drop event on the edit box. Text items are preferred over URIs.
         */
        @Override
        public boolean onDropEvent(List<DropData.Item> dropItems) {
            log.debug("mEditBoxDragListener.onDropEvent():: " + dropItems);

            // Drops are refused unless the composer is in simple rich-text mode.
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
                if (cs != null && !cs.toString().trim().isEmpty()) {
                    log.debug("mEditBoxDragListener.onDropEvent():: found text");
                    // A later text item replaces an earlier one, so only the last non-blank text
                    // is inserted.
                    textToAttach = item.text.toString();

                } else if (item.uri != null) {
                    log.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    // The MIME type goes into names and later becomes handleDragAndDropUri's type
                    // argument, while every URI is attached under the display name "attachment".
                    names.add(item.mimeType);
                    uris.add(item.uri);
                }
            }

            // If there's text, attach it; otherwise attach any attachments; otherwise forget it.
            if (textToAttach != null) {
                attachedSomething = ((RichTextComposerCe) mEditTextContent).insertText(textToAttach);
                log.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            } else if (!uris.isEmpty()) {
                // Each URI is attached, but attachedSomething keeps only the result of the last
                // one.
                for (int i = 0; i < uris.size(); i++) {
                    attachedSomething = handleDragAndDropUri(names.get(i), "attachment", uris.get(i));
                    log.debug("mEditBoxDragListener.onDropEvent():: attaching uri");
                }
            } else {
                log.debug("mEditBoxDragListener.onDropEvent():: nothing to attach");
            }

            if (attachedSomething) {
                Tracker.trackEventWithValue("internal_android", getFragmentName(), "MultiWindowDragAndDrop", 0L);
            }

            log.debug("mEditBoxDragListener.onDropEvent():: returning " + attachedSomething);
            return attachedSomething;
        }
    };
    /**
     * Whether the note is published, as reported by the publish service; getSendIcon and
     * applyLayoutMode read it, and a published note's send button offers unpublishing.
     */
    protected boolean isReady;
    /**
     * enableEditableAfterDelay acts only while this is true, besides a NewNoteActivity host that
     * supports edit mode.
     */
    boolean flagL = false;

    /**
     * Pending overflow-button hook of captureOverflowButton2; it is set back to null once a click
     * listener is attached, so the next call can install a new hook.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * While true, a SAVE_NOTE_DONE for this note, under its current or old guid, sets
     * awaitingLinkResult.
     */
    private boolean noteLinkOpened = false;

    /**
     * Chooses between the automatic and manual success events in onConvertToRteSuccess;
     * resetEditState clears it.
     */
    protected boolean manualConversion = false;
	/**
	 * Created in onCreateView on the audio_player view; onAttachmentPicked plays audio through it
	 * and onDestroy releases it.
	 */
	private AudioPlayerController audioPlayer;
    /**
     * Set when openUri starts the URI broker.
     */
    private boolean uriBrokerLaunched = false;

    /**
     * Chooses the failure path in onConvertRteResult: manual conversions show a dialog, automatic
     * ones a toast.
     */
    protected boolean manualRteConversion = false;

    protected static final Logger LOGGER = Logger.forClass(CeNoteFragment.class);

    /**
     * Built once by getMenuDrawable and reused, so removeCallbacks can cancel the earlier post
     * before reposting.
     */
    private Runnable delayedRefreshRunnable;

    /**
     * Set by beginSaving before the asynchronous save starts.
     */
    protected boolean savingStarted = false;
	/**
	 * Keys under which onSaveInstanceState stores isFrozen, editMode and isFindingInNote, read
	 * back in onCreateView.
	 */
	private static final String STATE_USER_IS_EDITING = "CE_USER_IS_EDITING";
	private static final String STATE_IN_EDIT_MODE = "CE_IN_EDIT_MODE";
	private static final String STATE_IS_FINDING_IN_NOTE = "SI_IS_FINDING_IN_NOTE";
	/**
	 * Set by handleCustomSave when no check-icon save happened, and overwritten by the host
	 * intent's NEW_NOTE_SKIP_VIEW_MODE extra whenever shouldSkipViewMode finds a host intent.
	 */
	private boolean skipViewMode = false;
	/**
	 * Read from the host intent in onCreateView.
	 */
	private boolean openedFromPadLandFragment = false;

	/**
	 * Released in onDestroy when set.
	 */
	@Nullable
	private Releasable releasable = null;

    /**
     * Keys of FindInNoteControl's saved search text, active match index and match count.
     */
    protected static final String SI_FIND_IN_NOTE_SEARCH = "SI_FIND_IN_NOTE_SEARCH";
    protected static final String SI_CURRENT_WORD_INDEX = "SI_CURRENT_WORD_INDEX";
    protected static final String SI_TOTAL_MATCHING_TERMS = "SI_TOTAL_MATCHING_TERMS";

    /**
     * Re-reads the first column of the note helper and refreshes the options menu when a helper
     * exists; the activity's menu is invalidated in either case.
     */
    private void refreshNoteMenu() {
        SingleNoteHelper helper = noteHelper;
        if (helper != null) {
            noteColumnValue = helper.getColumnValue(0);
            refreshOptionsMenu();
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Listens for CONNECTIVITY_ACTION on the host activity. Called from onCreate and undone in
     * onDestroy; a second call would replace the field and leave the first receiver registered.
     */
    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Not cancelable: No only closes it, Yes opens the new PDF note and finishes this screen.
     */
    private void showPdfNoteDialog(final String guid) {
        log.info("jdoe guid = " + guid);
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.note_to_pdf_success))
                .setMessage(getResources().getString(R.string.go_to_pdf_note))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int i) {
                        Intent intent = ServiceLocator.accountManager()
                                .getAccount()
                                .getHelperSet().getViewNoteIntent(guid, true);

                        // Without a helper intent, one is built for the note activity with the
                        // guid that clears the activities above it.
                        if (intent == null) {
                            intent = new Intent();
                            intent.setAction("com.obnevio.action.VIEW_NOTE");
                            intent.setClass(getContext(), eldaren.nav.EldarenIntents.NoteRouter.INSTANCE.getNoteActivity());
                            intent.putExtra("note_guid", guid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        startActivity(intent);
                        finishActivity();
                    }
                })
                .create()
                .show();
    }

    /**
     * Restarts the hide timer for delay ms, unless auto-hide is off or the note is linked.
     */
    private void postHideToolbar(long delay) {
        if (isToolbarAutoHideDisabled() || mIsLinked) {
            return;
        }
        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, delay);
    }

    /**
     * Completes empty when the upload concerns another note. Otherwise, on an io thread, it emits
     * FALSE when the guid did not change, or rebinds to the uploaded guid and emits TRUE: clears
     * the modified flag, sets the new guid, swaps the note helper, drops metadata and draft, then
     * rebuilds the draft and its resource loader.
     */
    @CheckResult
    @NonNull
    private io.reactivex.Maybe<Boolean> rebindAfterUpload(@Nullable final String oldGuid, @Nullable final String uploadedGuid) {
        if (!TextUtils.equals(oldGuid, this.getNoteGuid())) {
            return io.reactivex.Maybe.empty();
        }
        return io.reactivex.Maybe.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final String editorGuid = getNoteGuid();
                log.info("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid + ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid);
                // Checked again on the worker thread because the open note may have changed since
                // the call; returning null completes the Maybe without a value.
                if (!TextUtils.equals(oldGuid, getNoteGuid())) {
                    return null;
                }
                if (TextUtils.equals(uploadedGuid, oldGuid)) {
                    return Boolean.FALSE;
                }
                onModifiedChanged(false);
                setNoteGuid(uploadedGuid);
                final SingleNoteHelper oldNote = noteHelper;
                final SingleNoteHelper newNote = SingleNoteHelper.create(getAccount(), com.evernote.publicinterface.NoteUris.getNotesUri(isSpaceNote(), mIsLinked), uploadedGuid);
                // The helper is swapped under noteHelperLock, as handleFragmentMessage does, and
                // the old one is closed only after the swap.
                synchronized (noteHelperLock) {
                    noteHelper = newNote;
                }
                if (oldNote != null) {
                    oldNote.close();
                }
                setNoteMetadata(null);
                mDraft = null;

                try {
                    createDraft(false);
                } catch (Exception ex) {
                    log.error("saveAndSync::Create draft object", ex);
                }
                if (mDraft != null) {
                    draftResourceSource = new draft.DraftResourceLoader(mContext, mDraft);
                }

                return Boolean.TRUE;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns false when the CE feature is off, which handleMenuItem2 passes on as an unhandled
     * item.
     */
    private boolean showCommandDialog() {
        if (!isCeFeatureEnabled()) {
            return false;
        }
        new CeCommandDialog().setComposer(mEditTextContent).show(mActivity.getSupportFragmentManager(), "ce_command");
        return true;
    }

    /**
     * The notebook's restricted flag is read into isDownloadable; a failed lookup counts as not
     * restricted and is printed.
     */
    private void updateSaveAsTemplateItem(MenuItem item, template.TemplateSwitch switcher, boolean noVirtualResource) {
        boolean isDownloadable;
        try {
            isDownloadable = getAccount().notebookHelper().getNotebookInfo(this.getNotebookGuid()).restricted;
        } catch (Exception e) {
            e.printStackTrace();
            isDownloadable = false;
        }

        // Any single failed condition hides the item, including a null switcher. Saving as a template
        // needs the editor page loaded (it runs the page's template command).
        if (switcher == null || !switcher.isAvailable(this.getNoteInfo().getNotebookType(), getAccount())
                || isDownloadable || isViewOnly() || isNoteLocked() || !mEditTextContent.isCeLoaded() || !switcher.isEnabled() || !noVirtualResource) {
            item.setVisible(false);
            return;
        }

        item.setVisible(true);
        item.setTitle(R.string.save_as_template);
    }

    /**
     * A space at its limit shows the paywall and stops here. Otherwise the summary is generated at
     * once in edit mode, or after the composer has become editable.
     */
    private void requestEditing() {
        if (com.obnevio.paywall.dialog.SpacePaywallHelper.INSTANCE.showIfLimited(getHostActivity(), getChildFragmentManager())) {
            return;
        }

        if (isInEditMode()) {
            generateSummary();
        } else {
            mEditTextContent.setEditable(true, new RichTextComposerCe.OnEditableListener() {
                @Override
                public void onEditable() {
                    generateSummary();
                }
            });
        }
    }

    /**
     * Business variant: shown only when team templates can be created, the note is not locked, the
     * page is loaded, the switch is on and noVirtualResource holds.
     */
    private void updateTeamTemplateItem(MenuItem item, template.TemplateSwitch switcher, boolean noVirtualResource) {
        if (!canCreateTeamTemplate() || isNoteLocked() || !mEditTextContent.isCeLoaded() || !switcher.isEnabled() || !noVirtualResource) {
            item.setVisible(false);
            return;
        }

        item.setVisible(true);
        item.setTitle(R.string.save_as_template_team);
    }

    /**
     * Restores the snapshot identified by guid into the current note; success is tracked with the
     * note and user ids, failure shows a long toast.
     */
    private void restoreHistoryNote(String guid, NoteVersion version) {
        log.info("####### saveHistoryNoteWithSnapShot");
        NoteHistoryRestorer restorer = NoteHistoryRestorer.INSTANCE;
        String noteGuid = getNoteGuid();
        restorer.restore(noteGuid, guid, version, new NoteHistoryRestorer.Callback() {
            @Override
            public void onSuccess() {
                log.info("###### saveHistoryNoteWithSnapShot onSuccess");
                Tracker.trackEvent("RTE", "restore_success", "", "note_id=" + getNoteGuid() + ",user_id=" + getAccount().getUserId());
            }

            @Override
            public void onFailure() {
                log.info("###### saveHistoryNoteWithSnapShot onFailure");
                ToastUtils.makeToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Leaves the item untouched without the template feature or a context. modified comes from
     * checkNoteHasText, true when the stored note has text: then the note qualifies when it has no
     * ink; otherwise hasConvertibleResources decides. Business notes use the team item rules.
     */
    private void updateTemplateMenuItem(MenuItem item, boolean modified) {
        if (!getAccount().hasTemplateFeature()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        template.TemplateSwitch switcher = component.ComponentRegistry.INSTANCE.get(getContext(), com.evernote.client.ClientComponent.class).templateSwitch();
        boolean noVirtualResource;
        if (modified) {
            noVirtualResource = !hasInkResource();
        } else {
            noVirtualResource = hasConvertibleResources();
        }
        if (isBusiness()) {
            updateTeamTemplateItem(item, switcher, noVirtualResource);
        } else {
            updateSaveAsTemplateItem(item, switcher, noVirtualResource);
        }
    }

    /**
     * Second pass of the long-image capture; lightBitmap comes from the first pass. After 1500 ms
     * the page is captured again; then both bitmaps are cropped to contentHeight and saved, and
     * the preview opens with both file paths. Low memory, a null bitmap or an error toasts and
     * restores the theme.
     */
    void processLongImage(Bitmap lightBitmap, boolean darkMode, int contentHeight) {
        CaptureCallback handleCallback = new CaptureCallback() {

            // Crops only when expectHeight is below the screen height, recycling the source; a
            // taller request keeps the bitmap whole. Example: screen 2000 px and expectHeight 1500
            // give a 1500 px crop; expectHeight 2400 returns the bitmap unchanged.
            private Bitmap cropToHeight(int expectHeight, Bitmap srcBitmap) {
                int monitorHeight = ScreenUtils.getScreenHeight();
                if (expectHeight < monitorHeight) {
                    Bitmap output = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), expectHeight);
                    srcBitmap.recycle();
                    return output;
                }
                return srcBitmap;
            }

            private void saveBitmaps(final int expectHeight, Bitmap routeLightBitmap, Bitmap routeDarkBitmap, @NonNull ObservableEmitter<kotlin.Pair<String, String>> emitter) throws Exception {
                // The crop height never exceeds the bitmap: contentHeight 3000 with a 2500 px
                // bitmap uses 2500.
                int cutLightHeight = Math.min(expectHeight, routeLightBitmap.getHeight());
                int cutDarkHeight = Math.min(expectHeight, routeDarkBitmap.getHeight());
                Bitmap cutLightBitmap = cropToHeight(cutLightHeight, routeLightBitmap);
                Bitmap cutDarkBitmap = cropToHeight(cutDarkHeight, routeDarkBitmap);
                String lightPath = BitmapUtils.saveToFile(getContext(), "extra_light_image_path", cutLightBitmap).getAbsolutePath();
                String darkPath = BitmapUtils.saveToFile(getContext(), "extra_dark_image_path", cutDarkBitmap).getAbsolutePath();
                // The bitmaps are recycled once written, including an uncropped source returned as
                // is; only the file paths travel on.
                cutDarkBitmap.recycle();
                cutLightBitmap.recycle();

                emitter.onNext(new kotlin.Pair<>(lightPath, darkPath));
                emitter.onComplete();
            }

            // Restores the theme first, then passes the guid, content height, current theme and
            // both file paths to LongImagePreviewActivity.
            private void openPreview(boolean expectDarkMode, int expectHeight, @NonNull kotlin.Pair<String, String> lightAndDarkPath) throws Exception {
                applyViewMode(expectDarkMode);
                Intent intent = new Intent(getContext(), LongImagePreviewActivity.class);

                intent.putExtra("extra_guid", getNoteGuid());
                intent.putExtra("extra_content_height", expectHeight);
                intent.putExtra("extra_dark_mode", com.obnevio.utils.ThemeUtils.isDarkTheme());
                intent.putExtra("extra_light_image_path", lightAndDarkPath.getFirst());
                intent.putExtra("extra_dark_image_path", lightAndDarkPath.getSecond());
                startActivity(intent);
            }

            // A failed save only restores the theme; the error itself is dropped.
            private void onSaveFailed(boolean expectDarkMode, Throwable e) throws Exception {
                applyViewMode(expectDarkMode);
            }

            // The WebView background becomes transparent while the capture runs.
            @Override
            public void onStart() {
                ((RichTextComposerCe) mEditTextContent).setWebViewBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onError(int width, String collapse) {
                ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                applyViewMode(darkMode);
            }

            @Override
            public void onCaptured(Bitmap darkBitmap) {
                // On a device low on memory the second image is not processed at all.
                if (com.evernote.util.StorageMemoryUtils.isLowDeviceMemory()) {
                    applyViewMode(darkMode);
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (darkBitmap != null) {
                    // Saving runs on an io thread and is bound to the fragment's lifecycle; the
                    // preview opens on the main thread.
                    Observable.<kotlin.Pair<String, String>>create(emitter -> saveBitmaps(contentHeight, lightBitmap, darkBitmap, emitter))
                            .compose(lifecycle.LifecycleTransformers.<kotlin.Pair<String, String>>bindLifecycle(CeNoteFragment.this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> openPreview(darkMode, contentHeight, o), error -> onSaveFailed(darkMode, error));
                } else {
                    applyViewMode(darkMode);
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The builder receives the composer's content height first and its view width second.
        Context context = getContext();
        int width = ((RichTextComposerCe) mEditTextContent).getContentHeight();
        int collapsed = mEditTextContent.getWidth();
        imageHandler = new capture.LongImageCapturer.Builder(context, ((RichTextComposerCe) mEditTextContent).webView, width, collapsed).setCallback(handleCallback).build();
        // The second pass waits 1500 ms before capturing, against 500 ms in captureLongImage.
        imageHandler.start(1500L);
    }

    /**
     * First pass: a non-positive contentHeight falls back to the composer's content height, the
     * current theme is saved, and capture starts with dark mode off; on success dark mode is
     * applied and processLongImage takes the second image. Example: captureLongImage(0) on a 4200
     * px page uses 4200.
     */
    private void captureLongImage(int contentHeight) {
        contentHeight = contentHeight <= 0 ? mEditTextContent.getContentHeight() : contentHeight;
        darkModeEnabled = com.obnevio.utils.ThemeUtils.isDarkTheme();
        // An effectively final copy for the callback, since contentHeight was reassigned above.
        int c = contentHeight;
        CaptureCallback darkCapture = new CaptureCallback() {
            @Override
            public void onStart() {
                applyDarkMode(false);
                ((RichTextComposerCe) mEditTextContent).setWebViewBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onError(int width, String collapse) {
                ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                applyViewMode(darkModeEnabled);
            }

            // Success switches to dark mode before the second pass, so the two images differ in
            // theme.
            @Override
            public void onCaptured(Bitmap darkBitmap) {
                if (darkBitmap != null) {
                    applyDarkMode(true);
                    processLongImage(darkBitmap, darkModeEnabled, c);
                } else {
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                    applyViewMode(darkModeEnabled);
                }
            }
        };
        Context context = getContext();
        int width = ((RichTextComposerCe) mEditTextContent).getContentHeight();
        int collapsed = mEditTextContent.getWidth();
        imageHandler = new capture.LongImageCapturer.Builder(context, ((RichTextComposerCe) mEditTextContent).webView, width, collapsed).setCallback(darkCapture).build();
        imageHandler.start(500L);
    }

    /**
     * Only in a NewNoteActivity host whose screen supports edit mode and with flagL set: 100 ms
     * later the composer becomes editable and takes the focus.
     */
    void enableEditableAfterDelay() {
        if (this.getHostActivity() instanceof NewNoteActivity && screen.ScreenHelper.INSTANCE.isEditModeSupported(mActivity) && flagL) {
            mEditTextContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RichTextComposerCe) mEditTextContent).setEditable(true, new RichTextComposerCe.OnEditableListener() {
                        @Override
                        public void onEditable() {
                            ((RichTextComposerCe) mEditTextContent).requestEditorFocus();
                        }
                    });
                }
            }, 100L);
        }
    }

    /**
     * Syncs the navigation drawable with getNavigationIconState when it exists.
     */
    private void updateMaterialMenuState() {
        if (mMaterialMenu != null) {
            MaterialMenuDrawable.IconState state = getNavigationIconState();
            mMaterialMenu.setIconState(state);
        }
    }

    /**
     * True when the note is not read-only in the helper set and save-and-continue is not enabled;
     * it enables the export item.
     */
    private boolean isEditableNote() {
        return !ServiceLocator.accountManager()
                .getAccount()
                .getHelperSet()
                .isReadOnly(getNoteGuid(), false)
                && !isSaveAndContinueEnabled2();
    }

    /**
     * Stores editing in isFrozen, refreshes the material menu and, on tablets, reapplies
     * full-screen mode and the toolbar style, each on the main thread, posting when called
     * elsewhere. isSettingsChanged skips the tablet part and keyboardFolded skips the skittle
     * refresh.
     */
    private void setUserEditingState(boolean editing, boolean keyboardFolded, boolean isSettingsChanged) {
        isFrozen = editing;
        log.info("setIsUserEditing(): " + editing + "/" + keyboardFolded + "/" + isSettingsChanged);

        if (mMaterialMenu != null) {
            if (ScreenUtils.isMainThread()) {
                refreshMaterialMenu();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMaterialMenu();
                    }
                });
            }
        }

        // update fullscreen appearance
        if (!isSettingsChanged && mActivity instanceof TabletMainActivity) {
            // Reapplying the current full-screen mode refreshes the tablet chrome without changing
            // the mode.
            if (ScreenUtils.isMainThread()) {
                ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity).isFullScreenMode());
                applyToolbarStyle(getToolbar());
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted work can run after the screen has exited; it is dropped then.
                        if (mbIsExited) {
                            return;
                        }
                        ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity).isFullScreenMode());
                        applyToolbarStyle(getToolbar());
                    }
                });
            }
        }

        if (!keyboardFolded) {
            updateEditSkittleAppearance();
        }
    }

    /**
     * Used by the export item: false while C2tHelper is disabled and for space notes; velviTra
     * notes need the OWNER space role; others ask whether the guid is a personal note, with errors
     * counting as false.
     */
    private boolean isOwnerOfNote() {
        if (!C2tHelper.isEnabled()) {
            return false;
        }
        if (isSpaceNote()) {
            return false;
        }
        if (noteState.isVelviTraNote) {
            return getSpaceRole() == sharing.ShareRole.OWNER.getRole();
        }
        try {
            return ServiceLocator.accountManager()
                    .getAccount()
                    .getHelperSet()
                    .isPersonalNoteGuid(getNoteGuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The search key or Ctrl+F in the composer or the title toggles find in note and consumes the
     * key.
     */
    private void setKeyListeners() {
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (shouldHandleKeyShortcut(keyCode, event)) {
                    updateSearchState();
                    return true;
                }
                return false;
            }
        };
        mEditTextContent.setOnKeyListener(keyListener);
        titleField.setOnKeyListener(keyListener);
    }

    /**
     * Only for notes in a space where the user's role is MANAGER_CONTENT and the notebook carries
     * restriction flags. A single reason picks its own text: overdue quota alone, size or upload
     * limit alone, or note count alone; any mix uses the multi-reason text. Example: note count
     * plus upload limit gives the multi-reason text.
     */
    private void showSpaceQuotaToast() {
        com.evernote.ui.helper.NoteAttributeStore notesHelper = ServiceLocator.defaultAccount().getHelperSet();
        if (notesHelper.isInSpace(getNotebookGuid())) {
            rolequery.NoteRoleRepository operator = new rolequery.NoteRoleRepository();
            // blockingFirst holds the calling thread until the role is read; onCreateView calls
            // this on the UI thread.
            int role = operator.queryRole(getNoteGuid()).blockingFirst();
            if (role == sharing.ShareRole.MANAGER_CONTENT.getRole()) {
                int statusFlag = notesHelper.getRestrictionFlags(getNotebookGuid(), false);
                boolean isReadOnly = restriction.RestrictionFlags.hasRestriction(statusFlag);
                if (isReadOnly || (statusFlag != 0)) {
                    boolean isQuotaLimit = restriction.RestrictionFlags.isNoteSizeLimited(statusFlag);
                    if (restriction.RestrictionFlags.isUploadLimited(statusFlag)) {
                        isQuotaLimit = true;
                    }
                    boolean isNoteCountLimit = restriction.RestrictionFlags.isNoteCountLimited(statusFlag);
                    boolean isBacklogOverdue = restriction.RestrictionFlags.isQuotaLimited(statusFlag);

                    String message = "";
                    if (isBacklogOverdue && !isNoteCountLimit && !isQuotaLimit) {
                        message = getContext().getString(R.string.space_paywall_note_ce_quota);
                    }
                    if (!isBacklogOverdue && !isNoteCountLimit && isQuotaLimit) {
                        message = getContext().getString(R.string.space_paywall_note_ce_size);
                    }
                    if (!isBacklogOverdue && isNoteCountLimit && !isQuotaLimit) {
                        message = getContext().getString(R.string.space_paywall_note_ce_num);
                    }
                    if (TextUtils.isEmpty(message)) {
                        message = getContext().getString(R.string.space_paywall_note_ce_multi);
                    }
                    ToastUtils.showToast(message);
                }
            }
        }
    }

    /**
     * True if any listed resource has the ink MIME type; no loader, an empty list or an error
     * gives false.
     */
    private boolean hasInkResource() {
        if (draftResourceSource == null) {
            return false;
        }
        try {
            List<DraftResource> resources = draftResourceSource.listResources();
            if (resources != null && resources.size() != 0) {
                for (DraftResource resource : resources) {
                    if (TextUtils.equals(resource.mMime, "application/vnd.evernote.ink")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the conversion-failed dialog with the given string resource on the UI thread; without
     * an activity nothing is shown.
     */
    private void refreshOnUiThread(final int matchedCount) {
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).runOnUiThread(() -> showConvertFailedDialog(matchedCount));
        }
    }

    /**
     * Send button: a published note is offered unpublishing, any other goes to the sharing
     * preview.
     */
    private void applyLayoutMode() {
        if (isReady){
            showUnpublishDialog();
        } else {
            shareNoteWithAttachments();
        }
    }

    /**
     * The OK button posts VelviTraFinishRxBean on the bus and finishes the host activity, leaving
     * the screen for good.
     */
    private void showNoAccessDialog() {
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(R.string.space_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RxBus.getInstance().post(new VelviTraFinishRxBean());
                    if (null != getHostActivity()){
                        getHostActivity().finish();
                    }
                }
            });
            builder.setTitle(R.string.space_no_access);
            builder.setMessage(R.string.space_no_permission_or_deleted);
            alertDialog = builder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * On API 23 and later, freezes the current look of the view as an RGB_565 foreground image;
     * applyViewMode clears it. The cache bitmap is copied before the drawing cache is turned off
     * again.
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
     * Publish-query callback: stores the published state and refreshes the title.
     */
    private String applyRefreshFlag(Boolean fresh) {
        isReady = fresh;
        updateToolbarTitle();
        return "";
    }

    /**
     * A configured discount message replaces the body text. Accepting opens the tier carousel
     * towards PRO with the configured source, or save_as_custom_template when none is set; both
     * buttons are tracked.
     */
    private void showTemplateUpgradeDialog() {
        String text = mActivity.getString(R.string.dialog_template_upgrade_msg);

        String tip = DiscountConfig.INSTANCE.getMessage("paywall_discount_templates");
        if (!TextUtils.isEmpty(tip)) {
            text =  tip;
        }

        UpsellDialogs.create(
                mActivity,
                ((EvernoteFragmentActivity) mActivity).getString(R.string.dialog_template_upgrade_title),
                mActivity.getString(R.string.dialog_template_upgrade_msg),
                text,
                mActivity.getString(R.string.dialog_template_upgrade_btn_cancel), new Runnable() {
                    @Override
                    public void run() {
                        com.evernote.client.AbstractAccount acc = ServiceLocator.accountManager().getAccount();
                        ServiceLevel toTier = ServiceLevel.PRO;
                        if (mActivity != null) {
                            String source = DiscountConfig.INSTANCE.getSource("paywall_discount_templates");
                            if (TextUtils.isEmpty(source)) {
                                source = "save_as_custom_template";
                            }
                            Intent i = TierCarouselActivity.createCarouselIntent(acc, mActivity, true, toTier, source);
                            mActivity.startActivity(i);
                        }
                        Tracker.trackEvent("templates", "click_accept_upsell", "create_custom_template");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Tracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template");
                    }
                }
                ).show();
    }

    /**
     * Re-queries the published state after an unpublish, so the send icon follows it.
     */
    private String startNoteFetch() {
        noteFetcher.queryPublished(getNoteGuid(), refresh -> applyRefreshFlag(refresh));
        return "";
    }

    private static String logMessage(String msg) {
        LogHelper.log(log, msg);
        return "";
    }

    /**
     * Refreshes only when a newer version exists and nothing is unsaved; see asyncRefreshNote2.
     */
    private void requestRefresh(String reason) {
        asyncRefreshNote2(reason, false);
    }

    /**
     * The username is read when possible and stays empty otherwise; once the unpublish is done the
     * published state is queried again.
     */
    private void confirmUnpublish(DialogInterface dialog, int which) {
        String account = "";
        try {
            Account acc = ServiceLocator.accountManager().getAccount();
            account = acc.getAccountInfo().getUsername();
        } catch (Exception e) {
        }
        noteFetcher.unpublish(account, getNoteGuid(), () -> startNoteFetch(), message -> logMessage(message));
    }

    /**
     * The check runs on a new thread. With force, or a newer version and no unsaved changes, it
     * sends 101 to mHandler, which handleFragmentMessage turns into a helper refresh followed by a
     * note load (102).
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
     * Forwards the state to the composer's state listener with the second argument always true;
     * without a listener nothing happens.
     */
    private void updateComposerState(String mMode, boolean isEncrypt,
                                     boolean isEditable) {
        if (mEditTextContent instanceof RichTextComposerCe) {
            StateChangeListener stateChangeListener = ((RichTextComposerCe) mEditTextContent).stateChangeListener;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(mMode, true, isEncrypt, isEditable);
            }
        }
    }

    /**
     * Tracks the publish tap and opens the web preview for the note's guid.
     */
    void openPreviewNote() {
        Tracker.trackEvent("discover", "click_publish", "");
        Intent startIntent = PreviewNoteWebActivity.newIntent(getContext(), getNoteGuid());
        startActivity(startIntent);
    }

    /**
     * Not cancelable. With a read-only reason, or in a SuperNoteFragment, OK only closes the note.
     * For 3428, the id handleAlreadyLocked uses when another user holds the lock, OK overrides the
     * lock and starts editing. Otherwise the user picks editing now, which overrides the lock, or
     * cancel, which closes the note.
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
                        closeNote();
                    } catch (Throwable t) {
                        log.error(t, t);
                    }
                }
            });
        } else if (dialogId == 3428) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.trackEventWithValue("note", "note_action", "edit_anyway", 0L);
                    betterRemoveDialog(dialogId);
                    overrideLock();
                    startEditing(null, true);
                }
            });
        } else {
            builder.setNegativeButton(R.string.dlg_show_lock_action_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.trackEventWithValue("note", "note_action", "edit_anyway", 0L);
                    betterRemoveDialog(dialogId);
                    overrideLock();
                    startEditing(null, true);
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        closeNote();
                    } catch (Throwable t) {
                        log.error(t, t);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Listener for the composer's dirty-status answer, registered by registerEditorCallbacks; it
     * only logs.
     */
    private static void logClearDirtyStatus(Boolean isDirty) {
        log.debug("【CeNoteFragment】 clearCEDirtyStatus : clearCEDirtyStatus = " + isDirty);
    }

    /**
     * The first time, it checks off the main thread whether any attachment has mType between 0 and
     * 12; if so it shows a one-time notice, stores the preference, and OK opens the preview. Later
     * calls, and notes without such attachments, go straight to the preview.
     */
    private void shareNoteWithAttachments() {
        boolean hasShown = PrefsUtil.getBoolean(mActivity, "share_note_with_attachment_file", false);
        if (hasShown) {
            openPreviewNote();
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ArrayList<Attachment> list = new ArrayList<>();
                ArrayList<AttachmentHelper.Info> unsaved = new ArrayList<>();
                addUnsavedAttachments(list, unsaved);
                boolean hasFile = false;
                for (Attachment file : list) {
                    if (file != null && file.mType >= 0 && file.mType <= 12) {
                        hasFile = true;
                    }
                }
                emitter.onNext(hasFile);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleObserver<Boolean>() {
                @Override
                public void onNext(Boolean hasFile) {
                    if (hasFile) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.note_share_attachments_type_file)
                                .setPositiveButton(R.string.got_it, (dialog, which) -> acknowledge(dialog, which))
                                .create().show();
                        // The preference is stored when the notice is shown, not when it is
                        // confirmed, so it never appears twice.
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
     * Confirm sits on the negative button and cancel on the positive one; confirming unpublishes
     * the note.
     */
    private void showUnpublishDialog() {
            new ENAlertDialogBuilder(getContext())
                    .setMessage(R.string.unpublish_confirm_dialog_title)
                    .setNegativeButton(R.string.confirm, (dialog, which) -> confirmUnpublish(dialog, which))
                    .setPositiveButton(R.string.cancel, (dialog, which) -> dismissDialog2(dialog, which))
                    .create().show();
    }

    /**
     * Emits a single TRUE; used to hop to the main thread before opening the history list.
     */
    private static void emitTrue(ObservableEmitter emitter) throws Exception {
        emitter.onNext(Boolean.TRUE);
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    /**
     * Tracks an RTE event with the note id as its only parameter.
     */
    protected void trackRteEvent(String action) {
        Tracker.trackEvent("RTE", action, " ", getNoteParams());
    }

    /**
     * Removes the pending toolbar hide.
     */
    private void cancelLockCheck() {
        mHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Finds the overflow button by its accessibility description on each layout pass until it can
     * hook it, then routes taps and long presses to onOverflowButtonClick and removes itself. In
     * the main activities a second match is used and more than two abort the pass; a single match
     * in a wide MainActivity and buttons inside a Toolbar are skipped.
     */
    private void captureOverflowButton2() {
        if (layoutListener == null) {
            final String desc = mActivity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    final ArrayList<View> views = new ArrayList<>();
                    decorView.findViewsWithText(views, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    // Checked after the search; a detached fragment leaves the listener installed
                    // for a later pass.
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

                        if (LayoutHelper.INSTANCE.isWideLayout(mActivity) && mActivity instanceof MainActivity
                                && views.size() == 1) {
                            return;
                        }

                        // A button inside a Toolbar keeps its own handling.
                        if (view.getParent() != null && view.getParent() instanceof Toolbar) {
                            return;
                        }
                        // Both AppCompat and platform theme wrappers
                        if (view.getContext() instanceof ContextThemeWrapper || view.getContext() instanceof android.view.ContextThemeWrapper) {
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

                            // Clearing the field lets a later captureOverflowButton2 install a
                            // fresh hook.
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
     * Same as applyRefreshFlag; callback of the publish fetch in onResume.
     */
    private String markNeedsRefresh(Boolean fresh) {
        isReady = fresh;
        updateToolbarTitle();
        return null;
    }

    /**
     * Refreshes the account's uploaded size, then restores the note from the version's snapshot.
     */
    private void recoverNoteFromSnapshot(NoteVersion version, Integer usedSize) {
        log.debug("###### recoveryNoteWithSnapShot");
        updateUploadedSize();
        restoreHistoryNote(version.getSnapshot(), version);
    }

    /**
     * Uses the top activity, where refreshMenuStates uses the current one.
     */
    private void updateRightDrawerStates() {
        Activity activity = ServiceLocator.visibility().getTopActivity();
        if (activity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) activity).updateStates(buildRightDrawerMenuItems());
        }
    }

    /**
     * Error handler of the version restore; it only logs.
     */
    private static void logRecoveryError(Throwable it) throws Exception {
        log.debug("###### recoveryNoteWithSnapShot error = " + it.getMessage());
    }

    /**
     * Asks the user store for the uploaded byte count and stores it in the account info; errors
     * are only logged.
     */
    private void updateUploadedSize() {
        try {
            EvernoteSession service = EvernoteService.getSession(getContext(), getAccount().getAccountInfo());
            long uploaded = service.getSyncConnection().getUserStoreClient()
                    .fetchUser(service.getAuthenticationToken()).getUploaded();
            log.debug("###### changeUploadedSize uploaded：" + uploaded);
            getAccount().getAccountInfo().setUploaded(uploaded, false);
        } catch (Exception e) {
            log.error("###### changeUploadedSize error: " + e.getMessage());
        }
    }

    /**
     * A successful restore is saved immediately.
     */
    private void onRecoverySuccess() throws Exception {
        log.debug("###### recoveryNoteWithSnapShot success");
        handleImmediateSave2();
    }

    private void refreshDrawerStates() {
        updateRightDrawerStates();
    }

    /**
     * Removes the pending auto save and reopens the gate, so the next scheduleAutoRefresh can post
     * again.
     */
    private void cancelDelayedSave() {
        mHandler.removeCallbacks(autoSaveRunnable);
        autoRefreshGate.set(false);
    }

    /**
     * Reloads the content and closes the converting dialog; automatic conversions also mark rich
     * text as started. Both paths show the success toast.
     */
    private void onConvertToRteSuccess(FetchResult fetchResult) {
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
     * A hidden find collapses; a visible one is marked for reveal and restarted.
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
     * Ignored when detached, exited or without a note helper. CHUNK_DONE for this note's linked
     * notebook refreshes at once if resumed, or marks awaitingLinkResult for onResume.
     * SAVE_NOTE_DONE marks a reload after a note link or an outside save. NOTE_UPLOADED rebinds to
     * the uploaded guid. Other actions for this note may refresh it. Events that pass the first
     * checks go on to the superclass.
     */
    @Override
    public boolean handleSyncEvent2(Context context, Intent intent) {
        log.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());
        if (!isAttachedToActivity() || mbIsExited || noteHelper == null) {
            return false;
        }
        final String action = intent.getAction();
        if ("com.obnevio.action.CHUNK_DONE".equals(action) && !mIsNewNote) {
            String mNoteBookGuid = mLinkedNotebookGuid;
            String eventLinkedNotebookGuid = intent.getExtras().getString("linked_notebook_guid");
            // Compare GUIDs if linked note, accounting for possibility one is null
            log.debug("handleSyncEvent(): Chunk Done: " + mNoteBookGuid + " / " + eventLinkedNotebookGuid);
            // Two null guids count as the same notebook, so a personal note reacts to a personal
            // chunk.
            if ((mNoteBookGuid == null && eventLinkedNotebookGuid == null) || (mNoteBookGuid != null && mNoteBookGuid.equals(eventLinkedNotebookGuid))) {
                // Only update if the sync that finished on the same notebook as this note
                if (isResumed()) {
                    asyncRefreshNote2("Action Chunk Done containing this notebook, so update", false);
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

            // Saves of note type 3 are ignored here.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false;
            }

            if (getNoteGuid() == null) {
                return false;
            }

            if (noteLinkOpened) {
                if (TextUtils.equals(eventNoteGuid, getNoteGuid())
                        || getNoteGuid().equals(intent.getStringExtra("old_guid"))) {
                    log.debug("Note " + getNoteGuid() + " was saved after opening a noteLink");
                    awaitingLinkResult = true;
                }
            }

            // the note was saved outside of this process (e.g. from the widget)
            if (!mActivity.isActivityStarted()) {
                // A save while the activity is stopped can only have come from outside this
                // screen.
                if (TextUtils.equals(eventNoteGuid, getNoteGuid())) {
                    log.debug("Note " + getNoteGuid() + " was saved outside (e.g.in widget), while activity was in pause");
                    awaitingLinkResult = true;
                }
            }
        } else if ("com.obnevio.action.NOTE_UPLOADED".equals(action)) {
            final String guid = intent.getStringExtra("guid");
            String oldGuid = intent.getStringExtra("old_guid");
            final String uploadedNotebookGuid = intent.getStringExtra("notebook_guid");
            rebindAfterUpload(oldGuid, guid).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    if (isMenuReady()) {
                        refreshMenuStates();
                    }
                    mNotebookGuid = uploadedNotebookGuid;
                    // A share that waited for the upload opens now.
                    if (awaitingUpload) {
                        awaitingUpload = false;
                        log.debug("!!!!! CeNoteFragment ACTION_NOTE_UPLOADED");
                        openShare(ShareScope.SINGLE_NOTE);
                    }
                }

            });
        } else {
            // Events for other notes matter only as sync errors while an upload share is awaited.
            if (!TextUtils.equals(eventNoteGuid, getNoteGuid())) {
                if ("com.obnevio.action.SYNC_ERROR".equals(action) && awaitingUpload) {
                    awaitingUpload = false;
                    log.debug("!!!!! CeNoteFragment ACTION_SYNC_ERROR");
                    ToastUtils.makeToast(R.string.save_notebook_failed, 1).show();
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
                    // CONTENT_DONE refreshes only when the broadcast usn differs from the
                    // helper's, e.g. usn 42 against a stored 41.
                    if (TextUtils.equals(eventNoteGuid, getNoteGuid()) && intent.getIntExtra("usn", 0) != noteHelper.getUsn(0)) {
                        requestRefresh(action);
                    }
                    break;
                }
            }
        }
        return super.handleSyncEvent2(context, intent);
    }

    /**
     * The lock is renewed on resume only in edit mode.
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
     * True while a long-image capture is processing.
     */
    @Override
    protected boolean isLockedForEdit() {
        return imageHandler != null && imageHandler.isProcessing();
    }

    @Override
    protected boolean isNoteLockEnabled() {
        return NoteLockConfig.INSTANCE.isEnabled();
    }

    /**
     * Leaves edit mode when the lock expires; LockTimeoutCallback gets the outcome.
     */
    @Override
    protected void handleNoteLockTimeout2() {
        log.debug("lock:handleNoteLockTimeout()");
        exitEditMode(true, false, new LockTimeoutCallback(this));
    }

    /** Runs the note lock's timeout; cancelLockTimer takes it off mHandler. */
    private final Runnable lockTimer = this::handleNoteLockTimeout2;

    void cancelLockTimer() {
        mHandler.removeCallbacks(lockTimer);
    }

    /** The editor took the link the start intent asked for (NEED_LINK_URL, NEED_LINK_TITLE): it goes in at the caret. */
    void handleEditorReady(String url, String title) {
        mEditTextContent.getCeBridge().createLink(url, title);
    }

    /** The delete item's save ran (or was not needed): the note goes to the trash and is left. */
    void exitAfterSave() {
        // The delete task starts and the note closes at once, without waiting for the task.
        new com.evernote.asynctask.DeleteNotesAsyncTask(null, getAccount(), Collections.singletonList(getNoteGuid()), false)
                .executeMultiNoteTask();
        closeNote();
    }

    /** A note synced once is on the service, so it can be shared without a new sync (reading chosen: its usn). */
    boolean canShareWithoutSync() {
        return mNoteUsn > 0;
    }

    /**
     * Offers to keep a copy of the note; listener hears the choice to keep one. cancelable lets
     * back dismiss it; noAccessOnDecline shows the no-access dialog when the user declines.
     */
    private void showSaveCopyDialog(boolean cancelable, final boolean noAccessOnDecline, final SaveCopyDialog.Listener listener) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.keep_note_copy_title)
                .setMessage(R.string.keep_note_copy_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.keep_note_copy_confirm, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Declining shows the no-access dialog only when noAccessOnDecline is set;
                    // otherwise it just closes.
                    if (noAccessOnDecline) {
                        showNoAccessDialog();
                    }
                })
                .show();
    }

    @Override
    protected void refreshEditControls() {
        updateEditSkittleAppearance();
    }

    /**
     * A changed notebook (NB_CHANGED) is saved first, and only then does the superclass see the
     * result.
     */
    @Override
    protected void onActivityResult2(int resultCode, Intent data) {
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
     * Clears the rich-text and manual-conversion flags and switches the editor mode; sharing calls
     * it when a space banner is due.
     */
    protected void resetEditState() {
        richTextEnabled = false;
        manualConversion = false;
        switchEditorMode(true, false);
    }

    /**
     * show cancels a running fade and shows the toolbar at once; delay schedules a new hide after
     * the pref delay. With neither, a pending hide is only cancelled, keeping the toolbar while a
     * finger is down.
     */
    protected void scheduleEditSkittleHide(boolean show, boolean delay) {
        if (show) {
            fadeOutListener.cancel();
            editToolbar.clearAnimation();
            editToolbar.setVisibility(View.VISIBLE);
        }
        // Removed in every case, so there is never more than one pending hide.
        mHandler.removeCallbacks(hideToolbarRunnable);
        if (delay) {
            mHandler.postDelayed(hideToolbarRunnable, Pref.EDIT_TOOLBAR_HIDE_DELAY.value().intValue());
        }
    }

    @Override protected void requestExit() {
        exitRequested = true;
    }

    @Override
    public void onNoteRevisionChanged(String guid, long rev) {
        super.onNoteRevisionChanged(guid, rev);
    }

    /**
     * After the superclass, hides the keyboard if the composer has focus and it is showing, drops
     * the selection, re-evaluates editability, blurs an unlocked editor, and refreshes view state
     * and title.
     */
    @Override
    public void exitEditMode() {
        super.exitEditMode();
        log.debug("exitEditMode()");
        // Cleared before the composer work, so callbacks already see view mode.
        editMode = false;
        RichTextComposerCe richTextComposer = mEditTextContent;
        if (richTextComposer != null) {
            if (richTextComposer.hasFocus() && this.mActivity != null &&  ((EvernoteFragmentActivity) mActivity).isSoftKeyboardVisible()) {
                log.debug("exitEditMode(): hide Keyboard");
                KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
            }
            mEditTextContent.setSelection(null);
            // The content is locked when the note is (reading chosen: the fragment's note lock).
            mEditTextContent.setEditable(!isNoteLocked() && !isEditingDisabled(), (RichTextComposerCe.EditableCallback) null);
            if (isNoteLocked()) {
                mEditTextContent.setSelection(null);
            } else {
                mEditTextContent.blurEditor();
            }
            mEditTextContent.setShowKeyboardOnResume(false);
        }
        updateViewState(false);
        updateToolbarTitle();
    }

    /**
     * Only typing-triggered saves of a note that validates as VALID go through the superclass.
     * Every other request marks a save as requested, hands the listener to the composer's own
     * content save, and returns a pending result; once that save answers, the request is no longer pending.
     */
    @Override protected saving.SaveResult<Boolean> requestSave(saving.SaveListener<Boolean> listener, boolean trackAsTyping) {
        if (trackAsTyping && validateNote().status == validation.ValidationResult.Status.VALID) {
            return super.requestSave(listener, trackAsTyping);
        }
        mSaveRequested = true;
        mEditTextContent.saveContent(written -> {
            mSaveRequested = false;
            if (listener != null) {
                listener.onSaveFinished(written);
            }
        });
        return saving.SaveResult.pending();
    }

    /**
     * Reposts itself to the main thread when called elsewhere. A non-editable note locks the
     * skittle and shows a read-only message, or for a note under the note lock opens dialog 3378
     * on tap; an editable note shows editing in edit mode and unlocked otherwise. Find in note
     * forces editing. Last, the edit toolbar's visibility is synced.
     */
    public void updateEditSkittleAppearance() {
        if (!isViewDestroyed()) {
            if (!ScreenUtils.isMainThread()) {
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
            if (mFindInNoteActive) {
                editSkittle.setEditing(true);
            }
            skittlesController.setToolbarVisible(shouldShowEditToolbar());
        }
    }

    @Override
    public void showNewComment() {
        log.warn("【CeNoteFragment】【showNewComment】Not implement!");
    }

    /**
     * Stores the encryption arguments and the request for the cipher before showing dialog 3410.
     */
    public void showDecryptDialog(JSONObject encryptionArguments, String guidAndHash, String optHint, String cipher) {
        decryptionCache.putArguments(encryptionArguments);
        mDecryptionRequest = new DecryptionRequest(guidAndHash, cipher, optHint);
        betterShowDialog(3410);
    }

    protected void openRteArticle() {
        Uri helpUri;
        String userName = getAccount().getAccountInfo().getUsername();
        // Logged-in users get the help page with the app name, build revision and username as
        // query parameters; others the bare page.
        if (getAccount().getAccountInfo().isLoggedIn()) {
            Uri baseUri = Uri.parse("https://help.example/hc/articles/rte");
            helpUri = baseUri.buildUpon()
                    .appendQueryParameter("application", "NotesAndroidNew")
                    .appendQueryParameter("application_version", app.worker.BuildInfo.getInstance(Evernote.getEvernoteApplicationContext()).get(app.worker.BuildInfo.BuildInfoKey.REVISION))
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
        // Audio references play in place once the editor is ready; anything else goes to the
        // superclass.
        if (ceReference.startsWith("audio") && isEditorReady()) {
            audioPlayer.play(mContext, link, titleField.getText().toString());
            return;
        }
        super.onAttachmentPicked(link, ceReference);
    }


    @Override
    protected void onCancelDecryptDialog(EditText editText) {
        // The keyboard is hidden only in view mode, so editing keeps it.
        if (!isInEditMode()) {
            log.debug("onCancelDecryptDialog(): hide Keyboard");
            KeyboardUtil.hideKeyboard(mActivity, editText);
        }
        super.onCancelDecryptDialog(editText);
    }

    /**
     * Opens the attachment without the remote resource.
     */
    @Override
    public void openAttachment(Attachment attachment, boolean openReadOnly) {
        super.viewAttachment(attachment, openReadOnly, false);
    }

    /**
     * Copies the note into notebookGuid or a space on the thread pool. Results after detaching are
     * ignored. A null notebookName toasts plain done; otherwise the toast names the destination as
     * a space or a notebook, and space copies are tracked.
     */
    protected void duplicateNote(String notebookGuid, boolean linkedNotebook, final String notebookName, final String spaceGuid, final String spaceName) {
        new DuplicateNoteAsyncTask(this, NoteUtil.getInstance().resolveNote(getAccount(), getNoteGuid()), mNotebookGuid, mIsLinked,
                notebookGuid, linkedNotebook, spaceGuid, spaceName, new com.evernote.asynctask.ResultCallback() {
            @Override
            public void cancelled() {
                log.debug("cancelled - called");
            }

            @Override
            public void result(Exception error, Object result) {
                if (isAttachedToActivity()) {
                    if (error != null) {
                        ToastUtils.show(R.string.create_error, 0);
                    } else if (result != null) {
                        if (notebookName == null) {
                            ToastUtils.show(R.string.done, 0);
                        } else {
                            // A space destination is assumed when either spaceGuid or spaceName is
                            // set.
                            boolean inSpace = !(TextUtils.isEmpty(spaceGuid) && TextUtils.isEmpty(spaceName));
                            if (inSpace) {
                                Tracker.trackEvent("SPACE", "copy_note", "copy_note_success");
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

    /**
     * An unsaved note is saved first and the link copied once that save has run.
     */
    protected void copyNoteLinkAfterSave() {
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

    /**
     * Personal notes build the link from the guid, user id and shard at once. Linked notes need
     * the notebook owner's id and web API prefix, fetched by NoteLinkAsyncTask; no notebook info
     * or owner id 0 toasts failure. Any exception toasts failure.
     */
    protected void copyNoteLink() {
        try {
            Tracker.trackEventWithValue("internal_android_context", getFragmentName(), "copy_note_link", 0L);
            final String noteGuid = noteHelper.getGuid(0);
            final int userId = getAccount().getUserId();
            final String shardId = getAccount().getAccountInfo().getShardId();
            if (mIsLinked) {
                final String linkedNoteBookGuidStr = noteHelper.getLinkedGuid(0);
                (new NoteLinkAsyncTask(getAccount(), linkedNoteBookGuidStr, new com.evernote.asynctask.ResultCallback<com.evernote.client.NotebookInfo>() {
                    @Override
                    public void result(Exception error, com.evernote.client.NotebookInfo nbi) {
                        if (isAttachedToActivity()) {
                            try {
                                if (error != null) {
                                    log.error("result", error);
                                    ToastUtils.show(R.string.operation_failed, 1);
                                } else {
                                    if (nbi == null) {
                                        log.error("notebook info is null noteguid= " + noteGuid + " linkedNBGuid=" + linkedNoteBookGuidStr);
                                        ToastUtils.show(R.string.operation_failed, 1);
                                        return;
                                    }
                                    // Owner id 0 means the owner could not be resolved, so no link
                                    // is built.
                                    if (nbi.ownerId == 0) {
                                        ToastUtils.show(R.string.operation_failed, 1);
                                        log.error("could not get owner userid noteguid= " + noteGuid + " linkedNBGuid=" + linkedNoteBookGuidStr);
                                    } else {
                                        String link = notelink.NoteLinkBuilder.build(noteGuid, "" + nbi.ownerId, nbi.serviceInfo.getWebApiUrlPrefix());
                                        clipboard.ClipboardUtil.copy(link, true);
                                    }
                                }
                            } catch (Exception e) {
                                log.error("result", e);
                                ToastUtils.show(R.string.operation_failed, 1);
                            }
                        }
                    }

                    @Override
                    public void cancelled() {}
                })).start();
            } else {
                String link = notelink.NoteLinkBuilder.build(noteGuid, "" + userId, shardId);
                clipboard.ClipboardUtil.copy(link, true);
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.operation_failed, 1);
        }
    }

    /**
     * Marks the note for reload on return. Account types other than the three listed get the
     * supernote gallery; those three get the standard one.
     */
    public void openTemplateGallery() {
        awaitingLinkResult = true;
        com.obnevio.utils.AccountTypeHelper.AccountType accountType = com.obnevio.utils.AccountTypeHelper.INSTANCE.getAccountType();
        if (accountType != com.obnevio.utils.AccountTypeHelper.AccountType.BUSINESS_BUSINESS
                && accountType != com.obnevio.utils.AccountTypeHelper.AccountType.BUSINESS_PERSIONAL
                && accountType != com.obnevio.utils.AccountTypeHelper.AccountType.EN) {
            TemplateGalleryActivity.launchSupernoteTemplates(this, getNoteGuid(), getNoteTitle(), getNoteGuid(), getNoteType(),
                    mTemplateSource, true, isLinkedNotebook());
        } else {
            TemplateGalleryActivity.launchTemplates(this, getNoteGuid(), getNoteTitle(), isBusiness(),
                    templates.TemplateSource.UNO, isLinkedNotebook());
        }
    }

    /**
     * Optionally shows the converting dialog, saves a note that needs it, or with syncNotebook
     * saves and syncs an editable note, then syncs the note with its usn and runs callback
     * whatever the result.
     */
    protected void syncNoteThen(final boolean displayProgress, final boolean syncNotebook, final Callback callback) {
        if (displayProgress) {
            mActivity.runOnUiThread(this::showConvertingDialog);
        }

        if (!syncNotebook && needsSave()) {
            saveNoteAsync(false, false);
        } else if (syncNotebook && !isEditingDisabled()) {
            saveAndSync(false, false, null, true);
        }

        getAccount().getSyncManager().syncNote(getNoteGuid(), isLinkedNotebook(), mLinkedNotebookGuid, mBusinessId, mNoteUsn,
                result -> runCallback(callback, result));
    }

    /**
     * Busy notes ignore the request; a pending edit is handled as such, otherwise edit mode
     * starts.
     */
    @Override
    protected void onEditRequested() {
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

    /**
     * Opens the URI through URIBrokerActivity under request 120; a save is marked requested before
     * leaving.
     */
    public void openUri(Uri uri) {
        uriBrokerLaunched = true;
        awaitingLinkResult = false;
        mSaveRequested = true;
        startActivityForResult((new Intent(Intent.ACTION_VIEW, uri, mContext, URIBrokerActivity.class)), 120);
    }

    public void refreshEditableState() {
        updateEditableState(false);
    }

    /**
     * Posted to mHandler. ignoreLock makes the content editable by permission alone. The title can
     * take focus when the note is not read-only, the role rule passes, and the note is not among
     * its space's restricted guids; the edit skittle is refreshed last.
     */
    public void updateEditableState(final boolean ignoreLock) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean canEdit = CeNoteFragment.this.canEditNote();
                if (ignoreLock) {
                    CeNoteFragment.this.mEditTextContent.setEditable(canEdit, (RichTextComposerCe.EditableCallback) null);
                } else {
                    CeNoteFragment.this.mEditTextContent.setEditable(!CeNoteFragment.this.isNoteLocked() && canEdit, (RichTextComposerCe.EditableCallback) null);
                }
                boolean titleFocusable = !CeNoteFragment.this.notePermissions.readOnly;
                if (titleFocusable) {
                    // The two space lookups block the handler thread until answered; an empty
                    // answer counts as role 0 and an empty restricted list.
                    int role = (Integer) new spaces.SpaceRepository().getNoteRole(CeNoteFragment.this.getNoteGuid()).blockingFirst(0);
                    // A role of 0 applies no role restriction. Any other role must equal the OWNER
                    // or MANAGER_CONTENT ordinal, so reordering ShareRole changes this result.
                    if (role != 0) {
                        titleFocusable = role == sharing.ShareRole.OWNER.ordinal()
                                || role == sharing.ShareRole.MANAGER_CONTENT.ordinal();
                    }
                }
                if (titleFocusable) {
                    List<String> restrictedGuids = (List) new spaces.SpaceRepository()
                            .getRestrictedNoteGuids(CeNoteFragment.this.velviTraId).blockingFirst(Collections.emptyList());
                    if (restrictedGuids != null) {
                        titleFocusable = !restrictedGuids.contains(CeNoteFragment.this.getNoteGuid());
                    }
                }
                CeNoteFragment.this.titleField.setFocusable(titleFocusable);
                CeNoteFragment.this.titleField.setFocusableInTouchMode(titleFocusable);
                CeNoteFragment.this.updateEditSkittleAppearance();
            }
        });
    }

    /**
     * Snapshots the view as a foreground, applies dark mode when contentDirty is set, and starts
     * syncing the sharing themes and watermark material.
     */
    @Override
    protected void onNoteLoaded() {
        super.onNoteLoaded();
        applyForegroundSnapshot();
        if (mEditTextContent != null && contentDirty) {
            mEditTextContent.getCeBridge().setDarkMode("dark".equals(getAppearance().theme));
        }
        MaterialSyncService.Companion.startSync(materialtype.GroupType.SHARING_THEMES);
        MaterialSyncService.Companion.startSync(materialtype.GroupType.SHARING_WATER_MARK);
    }

    @Override
    protected void refreshComposer() {
        mEditTextContent.reloadContent();
    }

    /**
     * After the superclass wait, blocks the calling thread until the rich-text latch opens.
     */
    @Override
    protected void awaitNoteReadyForAttachment() throws InterruptedException {
        super.awaitNoteReadyForAttachment();
        log.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown");
        mRichTextLatch.await();
        log.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!");
    }


    /**
     * Resource URIs open directly. Other attachments first save a note that was never saved, then
     * save with a dialog; once done, the guid is resolved and the attachment pointed at the
     * provider's resource URI before opening.
     */
    @Override
    public void viewAttachment(final Attachment attachment, final boolean openReadOnly, final boolean useRemoteResource) {
        if (ScreenUtils.isResourceUri(attachment.getUri())) {
            log.debug("viewAttachment()");
            super.viewAttachment(attachment, openReadOnly, useRemoteResource);
        } else {
            log.debug("viewAttachment(): save first before viewing attachment");
            if (mNoteUri == null) {
                try {
                    saveNoteNow(false);
                } catch (Exception e) {
                    log.error("viewAttachment()", e);
                }
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    resolveAttachmentGuid(attachment);
                    if (attachment.mGuid != null) {
                        Uri uri = com.evernote.publicinterface.ProviderContract.Resources.buildUri(
                                (int) getAccount().getAccountInfo().getUserId(), isLinkedNotebook(), attachment.mGuid);
                        attachment.setUri(uri);
                    }

                    CeNoteFragment.super.viewAttachment(attachment, openReadOnly, useRemoteResource);
                }
            };
            saveNoteWithDialog(false, runnable, new LockSaveCallback(this, runnable), R.string.saving_note);
        }
    }

    /**
     * Reads the stored note content on an io thread and updates the template item on the main
     * thread with whether that content is non-empty.
     */
    public void checkNoteHasText(final MenuItem item) {
        io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final io.reactivex.SingleEmitter<Boolean> emitter) throws Exception {
                // Any error ends in updateTemplateMenuItem(item, false). That includes an empty
                // guid and a note that is not stored.
                String guid = getNoteGuid();
                if (!TextUtils.isEmpty(guid)) {
                    if (!getAccount().getHelperSet().noteExists(guid, mIsLinked)) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    try (InputStreamReader inputStreamReader = new InputStreamReader(getAccount().contentHelper().openNoteContent(guid, mIsLinked))) {
                        // The reader of the note text is a library class not served here: the content is read as plain text.
                        emitter.onSuccess(!TextUtils.isEmpty(kotlin.io.TextStreamsKt.readText(inputStreamReader)));
                    }
                } else {
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean hasTextInNote) throws Exception {
                updateTemplateMenuItem(item, hasTextInNote);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                log.error(throwable);
                updateTemplateMenuItem(item, false);
            }
        });
    }

    /**
     * Runs the first options item with this id as if selected; unknown ids do nothing.
     */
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
        // Matches by CE reference among the composer's inline resources; the first with a
        // non-empty guid wins.
        if (attachment.mGuid == null) {
            log.debug("viewAttachment(): guid not found for resource hash " + attachment.getHash());
            List<DraftResource> list = mEditTextContent.getInlineResources();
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

    /** The note's attachments as the editor holds them, each with its row of the export chooser (its file name and uri). */
    @Override
    @SuppressWarnings("unchecked")
    public <I> void collectAttachments(ArrayList<Attachment> attachments, ArrayList<I> items) {
        for (Attachment attachment : mEditTextContent.getAttachmentList()) {
            attachments.add(attachment);
            items.add((I) new SelectionHelper.Item(attachment.mFileName, String.valueOf(attachment.getUri())));
        }
    }

    /**
     * Fills a fresh list through collectAttachments and throws the chooser rows away.
     */
    @Override
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        collectAttachments(list, new ArrayList<>());
        return list;
    }

    /**
     * Ignored while actions are pending. A ready, saved, clean note shares at once; any other is
     * saved with a dialog and shares afterwards. Either way a due space banner resets the edit
     * state instead of sharing.
     */
    @Override
    protected void onNoteShareClicked() {
        Tracker.trackEvent("note_share", "click_note_share", "");
        if (hasPendingActions()) {
            log.debug("onNoteShareClicked(): Pending actions exist, ignoring tap");
        } else {
            if (editorState.isReady() && isNoteSaved() && !isDirty()) {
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

    /**
     * Resets the share dialog, restores the CE background, turns the page's dark mode off and
     * applies the requested mode, then removes the snapshot foreground on API 23 and later.
     */
    public void applyViewMode(boolean useDarkMode) {
        ShareNoteDialog.Companion.reset();
        mEditTextContent.setWebViewBackgroundColor(ContextCompat.getColor(getContext(), R.color.ce_background));
        mEditTextContent.getCeBridge().setDarkMode(false);
        applyDarkMode(useDarkMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getView().setForeground(null);
    }

    protected void onOverflowButtonClick() {
        // Ignored while the composer is busy (its page not ready for commands yet). The throttle allows at most one launch per 1000 ms.
        if (mEditTextContent.isEditorReady()) {
            if (clickThrottle.canClick()) {
                clickThrottle.markClicked();
                // The drawer gets the current item states and answers under request 118;
                // onActivityResult then runs the chosen item.
                Intent rightDrawerMenuIntent = new Intent(mContext, RightDrawerCeMenuActivity.class);
                ArrayList<RightDrawerCeMenuActivity.MenuItemState> rightDrawerItems = buildRightDrawerMenuItems();
                rightDrawerMenuIntent.putParcelableArrayListExtra("item_states", rightDrawerItems);
                if (isAttachedToActivity()) {
                    startActivityForResult(rightDrawerMenuIntent, 118);
                } else {
                    log.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult");
                }
            }
        }
    }

    /**
     * A suspend change also drops any pending auto save.
     */
    @Override
    protected void onSuspendChanged(boolean suspended) {
        super.onSuspendChanged(suspended);
        cancelDelayedSave();
    }

    /**
     * id is taken as the content height; 0 or less uses the composer's own height.
     */
    public void applyItemState(int id) {
        captureLongImage(id);
    }



    @Override
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        updateEditSkittleAppearance();
        if (findInNoteControl != null) {
            findInNoteControl.bindMenu(menu);
        }
    }

    /**
     * A capture that waited for the render finishes here and the saved theme is restored.
     */
    @Override protected void onNoteContentRendered() {
        super.onNoteContentRendered();
        if (imageHandler != null) {
            if (imageHandler.isActive()) {
                imageHandler.complete();
                applyViewMode(darkModeEnabled);
            }
        }
    }

    /**
     * Notes without metadata count as DEFAULT.
     */
    @Override
    public share.NoteType getNoteType() {
        if (mNoteMetadata == null) {
            return share.NoteType.DEFAULT;
        }
        return mNoteMetadata.getType();
    }

    /**
     * Back collapses an active find and Menu opens the drawer; then the search shortcuts, the
     * composer and last the superclass get the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (mFindInNoteActive) {
                    if (findInNoteControl != null) {
                        findInNoteControl.collapse();
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                onOverflowButtonClick();
                return true;
            }
            default: {
                break;
            }
        }

        if (shouldHandleKeyShortcut(keyCode, event)) {
            updateSearchState();
            return true;
        }
        if (mEditTextContent != null && mEditTextContent.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Successful runs without a callback get a DefaultCompletionCallback.
     */
    @Override
    protected void runWithDefaultCallback(boolean showProgress, boolean success, NoteSaver.Listener callback) {
        super.runWithDefaultCallback(showProgress, success, callback == null && success ? new DefaultCompletionCallback() : callback);
    }

    public Map<NoteParam, String> getNoteParams() {
        final Map<NoteParam, String> map = new HashMap<NoteParam, String>() {
            {
                put(NoteParam.NOTE_ID, getNoteGuid());
            }
        };

        return map;
    }

    /**
     * The progress dialog slot builds the note-lock dialog 3378.
     */
    @Override
    protected Dialog buildProgressDialog() {
        return buildNoteLockDialog(3378);
    }

    /**
     * Uses the composer's total once the CE page is loaded, the superclass otherwise.
     */
    @Override
    protected long getAttachmentSize() {
        if (mEditTextContent != null && ((RichTextComposerCe) mEditTextContent).isCeLoaded()) {
            log.debug("USE*** richtextcomposer attachment size " + mEditTextContent.getAttachmentSize());
            return mEditTextContent.getAttachmentSize();
        } else {
            log.debug("USE*** newnotefragment attachment size " + super.getAttachmentSize());
            return super.getAttachmentSize();
        }
    }

    /**
     * Any single reason disables editing: permissions at the service level, read-only state,
     * setSkipSave, requestExit, trash, the read-only member role or viewer mode.
     */
    @Override
    public boolean isEditingDisabled() {
        return !getNotePermissions().allowsEditing(false, getAccount().info().getServiceLevel()) || noteState.readOnly || deferred || exitRequested || isInTrash() ||
                getVelviTraRole() == ShareRole.MEMBER_READ.getRole() || isViewerMode();
    }

    /**
     * Restores the version from customConfig on an io thread; its callback refreshes the uploaded
     * size and restores the old snapshot, and completion saves immediately.
     */
    protected void submitDraft(String title, ArrayList<DraftResource> draft, JSONObject customConfig, NoteVersion oldSnapshot) {
        CeNoteFragment self = CeNoteFragment.this;
        try {
            ((RichTextComposerCe) mEditTextContent).restoreVersion(customConfig, aResult -> self.recoverNoteFromSnapshot(oldSnapshot, aResult)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> logRecoveryError(throwable)).subscribe(() -> self.onRecoverySuccess());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onTitleChanged(String title){
        // The decryption cache sees the title before the superclass handles it.
        decryptionCache.update(title);
        super.onTitleChanged(title);
    }

    /**
     * Same rule as getAttachmentSize, for the resource size.
     */
    @Override
    protected long getRteResourceSize() {
        if (mEditTextContent != null && ((RichTextComposerCe) mEditTextContent).isCeLoaded()) {
            return mEditTextContent.getResourceSize();
        } else {
            return super.getRteResourceSize();
        }
    }

    /**
     * Adds key codes 118, 5 and 4 to the superclass's set.
     */
    @Override
    protected boolean shouldInterceptKey(int keyCode) {
        return keyCode == 118 || keyCode == 5 || keyCode == 4 || super.shouldInterceptKey(keyCode);
    }

    @Override
    public void clearFocusAndActiveThreads(List<String> list) {
        log.warn("【CeNoteFragment】【clearFocusAndActiveThreads】Not implement!");
    }

    /**
     * A published note shows the published icon; others the send icon, tinted gray in trash and
     * green otherwise.
     */
    protected Drawable getSendIcon() {
        if (isReady) {
            return getResources().getDrawable(R.drawable.redesign_vd_note_send_published, null);
        } else {
            Drawable icon = DrawableCompat.wrap(mContext.getResources().getDrawable(R.drawable.redesign_vd_note_send, null));
            DrawableCompat.setTint(icon, isInTrash() ? mContext.getResources().getColor(R.color.icon_color_gray) : mContext.getResources().getColor(R.color.icon_color_green));
            return icon;
        }
    }

    /**
     * Per item: trash hides most actions, unsaved notes hide delete, duplicate, copy link and
     * chat, and items without a case go to the superclass.
     */
    @Override
    protected void onPrepareItemMenu(Menu menu, MenuItem item) {
        // hasUrl needs a source URL that matches the web URL pattern; clip_again and goto_source
        // follow it.
        final boolean hasUrl = noteHelper != null && noteHelper.getSourceUrl(0) != null && Patterns.WEB_URL.matcher(noteHelper.getSourceUrl(0)).matches();
        boolean saved = isNoteSaved();

        switch (item.getItemId()) {
            case R.id.add_attachment_to_material:
            case R.id.export_res:
                item.setVisible(mEditTextContent.getAttachmentCount() > 0 && !ServiceLocator.features().isAttachmentExportHidden() && !isInTrash());
                break;
            case R.id.slideshow:
                item.setVisible(mEditTextContent.getImageCount() > 0 && !isInTrash());
                item.setEnabled(slideshowEnabled);
                break;
            case R.id.note_permissions:
            case R.id.share:
                item.setVisible(!isInTrash());
                if (!isInTrash()) {
                    super.onPrepareItemMenu(menu, item);
                }
                break;
            case R.id.create_shortcut:
            case R.id.remove_shortcut: {
                item.setVisible(!isInTrash());
                if (!isInTrash()) {
                    super.onPrepareItemMenu(menu, item);
                    updateRightDrawerStates();
                }
                break;
            }
            case R.id.delete:
                item.setVisible(!isInTrash() && saved);
                if (!isInTrash()) {
                    if (deleteAlwaysEnabled) {
                        item.setEnabled(true);
                    } else {
                        super.onPrepareItemMenu(menu, item);
                    }
                }
                break;
            case R.id.simplify_formatting:
                item.setVisible(!isEditingDisabled() && !isSaving() && !isInTrash());
                break;
            case R.id.goto_note_version_list: {
                boolean isNoteOwner = false;
                if (getGuid() != null) {
                    final NoteHelper.OwnerType ownerType;
                    try {
                        ownerType = getAccount().noteHelper().getOwnerType(getGuid());
                        isNoteOwner = NoteHelper.OwnerType.PERSONAL == ownerType;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    log.debug("###### goto_note_version_list isNoteOwner = " + isNoteOwner + ",,,isRteNote = " + isRteNote());
                    item.setVisible(isNoteOwner && isRteNote());
                } else {
                    item.setVisible(false);
                }
                break;
            }
            case R.id.ce_command:
                item.setVisible(isCeFeatureEnabled() && !isInTrash());
                break;
            case R.id.duplicate:
                // duplicate is enabled and falls through to copy_note_link, taking its visibility
                // rule.
                item.setEnabled(true);
            case R.id.copy_note_link:
                item.setVisible(!isInTrash() && saved);
                break;
            case R.id.create_summary:
                // Captured so that the connectivity receiver can re-evaluate it later.
                summaryMenuItem = item;
                updateSummaryMenuItem();
                break;
            case R.id.clip_again:
                item.setVisible(hasUrl);
                item.setEnabled(!isEditingDisabled() && !isSaving() && !isInTrash());
                break;
            case R.id.goto_source:
                item.setVisible(hasUrl);
                break;
            case R.id.undo_btn:
            case R.id.redo_btn:
                super.onPrepareItemMenu(menu, item);
                if (item.getItemId() == R.id.undo_btn) {
                    if (undoButton != null) {
                        undoButton.setEnabled(item.isEnabled());
                    }
                } else {
                    if (redoButton != null) {
                        redoButton.setEnabled(item.isEnabled());
                    }
                }
                // Stays visible only if the superclass left it visible and the device gets
                // undo/redo.
                item.setVisible(item.isVisible() && isDeviceSupported());
                break;
            case R.id.expunge_note:
                if (isInTrash()) {
                    if (mIsLinked) {
                        NotebookRestrictions noteLimits = linkedRestrictions;
                        item.setVisible(noteLimits == null || !noteLimits.isNoExpungeNotes());
                    } else {
                        NotebookRestrictions limits = notebookRestrictions;
                        item.setVisible(limits == null || !limits.isNoExpungeNotes());
                    }
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.create_template:
                if (isInTrash()) {
                    item.setVisible(false);
                } else {
                    // Visibility is decided asynchronously by checkNoteHasText.
                    checkNoteHasText(item);
                }
                break;
            case R.id.fit_to_screen:
                item.setVisible(false);
                break;
            case R.id.full_screen: {
                item.setVisible((mActivity instanceof TabletMainActivity && !((TabletMainActivity) mActivity).isFullScreenMode())
                        || (mActivity instanceof MainActivity && !FullScreenState.INSTANCE.isFullScreen(mActivity)));
                break;
            }
            case R.id.full_screen_off: {
                item.setVisible((mActivity instanceof TabletMainActivity && ((TabletMainActivity) mActivity).isFullScreenMode())
                        || (mActivity instanceof MainActivity && FullScreenState.INSTANCE.isFullScreen(mActivity)));
                break;
            }
            case R.id.hdr_btn_settings:
                item.setVisible(!isInTrash());
                if (!isInTrash()) {
                    super.onPrepareItemMenu(menu, item);
                }
                break;
            case R.id.crash_web_view:
                item.setVisible(AppPrefs.Debug.CRASH_WEB_VIEW.isEnabled());
                break;
            case R.id.note_reminder:
                item.setVisible(!reminderPolicy.isHiddenFor(noteState));
                break;
            case R.id.note_info_button:
                item.setVisible(true);
                break;
            case R.id.note_view_share:
                if (ShareFeature.getInstance().isEnabled()) {
                    item.setVisible(!isInTrash());
                    if (!isInTrash()) {
                        super.onPrepareItemMenu(menu, item);
                    }
                } else {
                    item.setVisible(false);
                }
                // Enabled only when the host's CO_SPACE_ROLE extra, OWNER by default, is OWNER; in
                // a velviTra note a known member role other than OWNER disables it too. Both
                // repository lookups block.
                if (getHostActivity() != null) {
                    item.setEnabled(getHostActivity().getIntent().getIntExtra(
                            "CO_SPACE_ROLE", ShareRole.OWNER.getRole())
                            == ShareRole.OWNER.getRole());
                }
                if ((Boolean) new VelviTraRepository().isVelviTraNote(getGuid()).blockingFirst(Boolean.FALSE)) {
                    kotlin.Pair<Integer, String> pairRole = (kotlin.Pair) new VelviTraRepository().getMemberRole(getGuid(), String.valueOf(getAccount().getUserId())).blockingGet();
                    if (pairRole != null && pairRole.component1() != null && pairRole.component1().intValue() != ShareRole.OWNER.getRole()) {
                        item.setEnabled(false);
                    }
                }
                break;
            case R.id.relate_note:
                item.setVisible(true);
                break;
            case R.id.restore_note:
                item.setVisible(isInTrash());
                break;
            case R.id.search_in_note:
                item.setVisible(ServiceLocator.features().isFeatureAvailableForAccount(FeatureSet.Feature.IN_NOTE_SEARCH, getAccount()) && !isInTrash());
                break;
            case R.id.export_note_to_et:
                item.setVisible(isOwnerOfNote());
                if (item.isVisible()) {
                    item.setEnabled(isEditableNote());
                }
                break;
            case R.id.note_view_work_chat:
                item.setVisible(!isInTrash() && saved);
                if (!isInTrash()) {
                    super.onPrepareItemMenu(menu, item);
                }
                break;
            case R.id.create_android_shortcut:
                item.setVisible(!isInTrash());
                if (!isInTrash()) {
                    super.onPrepareItemMenu(menu, item);
                }
                break;
            case R.id.convert_note_to_pdf:
                item.setVisible(this instanceof SuperNoteFragment);
                break;
            case R.id.btn_save_n_continue:
            case R.id.discard:
                item.setEnabled(isSaveAndContinueEnabled());
                item.setVisible(!isInTrash());
                break;
            case R.id.fix_rte_note:
                // Shown for RTE notes unless the rte_show_repair_menu config is false; it defaults
                // to true.
                item.setVisible(isRteNote() && ConfigManager.getInstance().getBoolean("rte_show_repair_menu", Boolean.TRUE).booleanValue());
                break;
            case R.id.note_view_send: {
                item.setEnabled(true);
                if (isInEditMode()) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                item.setIcon(getSendIcon());
                break;
            }
            default:
                super.onPrepareItemMenu(menu, item);
        }
    }

    /**
     * One state per options item, in menu order; the ids below override the enabled, visible or
     * label values taken from the item.
     */
    @NonNull
    ArrayList<RightDrawerCeMenuActivity.MenuItemState> buildRightDrawerMenuItems() {
        final List<MenuItem> itemList = MenuUtils.getItems(this.mOptionsMenu);
        final ArrayList<RightDrawerCeMenuActivity.MenuItemState> stateList = new ArrayList<>(itemList.size());
        for (MenuItem item : itemList) {
            final RightDrawerCeMenuActivity.MenuItemState state = new RightDrawerCeMenuActivity.MenuItemState(item);
            switch (item.getItemId()) {
                case R.id.context:
                case R.id.goto_note_version_list:
                case R.id.convert_note_to_pdf:
                case R.id.export_res:
                case R.id.note_stats: {
                    // For view-only notes, trash also disables these entries.
                    if (isViewOnly()) {
                        state.enabled = item.isEnabled() && !isInTrash();
                    } else {
                        state.enabled = item.isEnabled();
                    }
                    break;
                }
                case R.id.create_template:
                    // create_template falls through to create_summary and ends with the same
                    // state.
                    state.labelOverride = item.getTitle().toString();
                case R.id.create_summary:
                    state.labelOverride = item.getTitle().toString();
                    state.enabled = item.isEnabled();
                    state.visible = item.isVisible();
                    break;
                case R.id.fit_to_screen:
                    state.labelOverride = item.getTitle().toString();
                    break;
                case R.id.remove_shortcut:
                case R.id.create_shortcut: {
                    state.labelOverride = item.getTitle().toString();
                    state.enabled = item.isEnabled();
                    state.visible = item.isVisible();
                    break;
                }
                case R.id.redo_btn:
                case R.id.undo_btn:
                    state.visible = canEdit();
                    break;
                case R.id.note_view_work_chat:
                    // The drawer shows chat only while the menu item itself is hidden, is enabled
                    // and the note is not in trash.
                    state.visible = !item.isVisible() && item.isEnabled() && !isInTrash();
                    if (getHostActivity() != null) {
                        state.enabled = getHostActivity().getIntent().getIntExtra(
                                "CO_SPACE_ROLE", ShareRole.OWNER.getRole())
                                != ShareRole.MEMBER_READ.getRole();
                    }
                    break;
                case R.id.delete:
                    if (getHostActivity() != null) {
                        state.enabled = getHostActivity().getIntent().getIntExtra(
                                "CO_SPACE_ROLE", ShareRole.OWNER.getRole())
                                != ShareRole.MEMBER_READ.getRole();
                    }
            }

            stateList.add(state);
        }

        return stateList;
    }

    /**
     * Deletes each entry listed in the note's RTE cache directory and forces a reload; no
     * directory means nothing happens, and errors are printed.
     */
    protected void clearRteCache() {
        try {
            String rteDir = getAccount().getLinkedProvider().getRteCacheDir(getNoteGuid(), isLinkedNote(), false);
            File rteDirFile = new File(rteDir);
            if (!(!rteDirFile.exists() || !rteDirFile.isDirectory())) {

                File[] rteDirFiles = rteDirFile.listFiles();
                if (rteDirFiles == null) {
                    return;
                }
                for (File file : rteDirFiles) {
                    file.delete();
                }
                reloadNote("Force refresh rte note.", true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the sync broadcasts that handleSyncEvent2 acts on.
     */
    @Override
    public void registerReceiverActions(@NonNull IntentFilter action) {
        super.registerReceiverActions(action);
        action.addAction("com.obnevio.action.CHUNK_DONE");
        action.addAction("com.obnevio.action.SAVE_NOTE_DONE");
        action.addAction("com.obnevio.action.CONTENT_DONE");
        action.addAction("com.obnevio.action.REMINDER_UPDATED");
        action.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED");
        action.addAction("com.obnevio.action.SYNC_DONE");
        action.addAction("com.obnevio.action.NOTE_UPLOADED");
    }

    @Override
    protected void onRefreshRequested() {
        refreshNoteFromServer();
    }

    /**
     * Undo and redo ids never count as menu keys.
     */
    @Override
    protected boolean shouldHandleMenuKey(int keyCode) {
        return keyCode != R.id.undo_btn && keyCode != R.id.redo_btn && super.shouldHandleMenuKey(keyCode);
    }

    /**
     * Keeps at most one auto save pending: while the gate is TRUE, set here and cleared after 3000
     * ms or by cancelDelayedSave, calls return. Otherwise the old post is removed and, unless the
     * editor is busy or closing, the save is posted five minutes out. Example: edits 1 s apart
     * post once; an edit 4 s later reposts and pushes the save back.
     */
    public void scheduleAutoRefresh() {
        if (Boolean.TRUE.equals(autoRefreshGate.get())) {
            return;
        }

        cancelDelayedSave();
        if (editorState.isBusy() || isClosing) {
            return;
        }
        mHandler.postDelayed(autoSaveRunnable, 300000L);
        autoRefreshGate.set(Boolean.TRUE);
    }

    /**
     * Shows the refresh dialog, fetches the note and on answer applies the result, removes a
     * dialog, ends refreshing and resumes the editor. A throw ends refreshing and toasts.
     */
    @Override
    protected void refreshNoteFromServer() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(3408);
            mHandler.removeCallbacks(refreshTimeoutRunnable);
            getAccount().noteFetcher().fetchNote(getNoteGuid(), mIsLinked, mLinkedNotebookGuid, linkedRestrictions, isBusiness(),
                    new NoteFetcher.Callback() {

                        @Override
                        public void onFetched(FetchResult result) {
                            fetchResultHandler.handle(result);
                            betterRemoveDialog(3379);
                            endRefresh();
                            onEditorResumed();
                        }
                    });
        } catch (Throwable th) {
            endRefresh();
            mHandler.removeCallbacks(refreshTimeoutRunnable);
            ToastUtils.showForDuration(R.string.operation_failed, 1);
            log.error("refreshNoteFromServer() exception:", th);
        }
    }

    @Override
    protected void flushComposer() {
        if (mEditTextContent != null) {
            ((RichTextComposerCe) mEditTextContent).flush();
        }
    }

    /**
     * A URI-list type is resolved to the content's MIME type through the resolver; supported
     * content is attached at position 0 with size -1.
     */
    protected boolean handleDragAndDropUri(String type, String displayName, Uri uri) {
        Logger log = CeNoteFragment.log;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("handleDragAndDropUri():: attempting to attach ");
        sb2.append(uri);
        log.debug(sb2.toString());
        String mimeType = type;
        if ("text/uri-list".equals(type)) {
            mimeType = mActivity.getContentResolver().getType(uri);
        }
        final boolean success = isSupportedAttachment(uri, mimeType);
        if (success) {
            attachFile(uri, 0, displayName, mimeType, -1L);
            log.debug("mDragListener.onDropEvent():: attach success.");
            return true;
        }
        return false;
    }

    /**
     * SUCCESS fetches the converted note and then reports success; any other result closes the
     * dialog and reports failure, as a toast for automatic and a dialog for manual conversion.
     */
    public void onConvertRteResult(ConvertResult result) {
        switch (result) {
            case SUCCESS:
                getAccount().noteFetcher().fetchNote(getNoteGuid(), mIsLinked, mLinkedNotebookGuid, linkedRestrictions, isBusiness(),
                        new NoteFetcher.Callback() {

                            @Override
                            public void onFetched(FetchResult fetchResult) {
                                onConvertToRteSuccess(fetchResult);
                            }
                        });
                break;
            default:
                dismissProgressDialog();
                if (!manualRteConversion) {
                    markRteStarted();
                    trackRteEvent("Autoturn_to_rte_fail");
                    ToastUtils.show(R.string.convert_rte_failed_other);
                } else {
                    trackRteEvent("manuturn_to_rte_fail");
                    refreshOnUiThread(R.string.convert_rte_failed_other);
                }
        }
    }

    /**
     * Reports the state, tells the user the note could not load and closes it.
     */
    @Override
    protected void startWebViewStyleEditing(boolean showKeyboard) {
        ErrorReporter.report(new IllegalStateException("CE should never use WebViewStyle"));
        Tracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L);
        ToastUtils.show(R.string.note_load_error, 1);
        closeNote();
    }

    /**
     * The first call builds the drawable and sets its state; later calls debounce an icon refresh
     * 200 ms out, so a burst of calls updates it once.
     */
    @Override
    protected Drawable getMenuDrawable() {
        if (mMaterialMenu == null) {
            mMaterialMenu = new MaterialMenuDrawable(mContext,
                    ThemeUtils.getColor(mActivity, R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN);
            updateMaterialMenuState();
        } else {
            if (delayedRefreshRunnable == null) {
                delayedRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateMenuIcon();
                    }
                };
            }
            mHandler.removeCallbacks(delayedRefreshRunnable);
            mHandler.postDelayed(delayedRefreshRunnable, 200L);
        }
        return mMaterialMenu;
    }

    @Override
    protected boolean canEdit() {
        return !isEditingDisabled() && super.canEdit();
    }

    public void handleImmediateSave2() {
        LOGGER.debug("handleImmediateSave()");
        performSave(false, true, null);
    }

    /**
     * Skipped only for a new note whose find item is bound.
     */
    @Override
    public void onPrepareSave() {
        if (!mIsNewNote || findInNoteControl == null || findInNoteControl.findMenuItem == null) {
            super.onPrepareSave();
        }
    }

    /**
     * Enabled unless the helper marks it disabled or, when z is set, limited; without a helper it
     * is enabled. Hidden in edit mode; with z set, visible only with full access.
     */
    @Override
    protected void updateMenuItem(MenuItem menuItem, boolean z) {
        NoteStateHelper currentNotesHelper = mNotesHelper;
        menuItem.setEnabled(currentNotesHelper == null ? true : !currentNotesHelper.disabled && (!z || !currentNotesHelper.limited));
        if (isInEditMode()) {
            menuItem.setVisible(false);
        } else if (z) {
            menuItem.setVisible(getAccount().getInfo().hasFullAccess());
        }
    }

    /**
     * Example: unsaved changes, keyboard hidden, not pending, title unfocused gives ARROW; the
     * same with the title focused gives CHECK. With the keyboard up or a pending edit showCheck is
     * false, and only read mode then uses the same focus rule; other modes give CHECK.
     */
    @Override
    public MaterialMenuDrawable.IconState getNavigationIconState() {
        boolean isIgnoreDoubleTap = mActivity.isSoftKeyboardVisible() || isPending();
        boolean showCheck = (mSaveState.hasPendingChanges() || isContentModified() || mSaveModePref.get()) && !isIgnoreDoubleTap;
        if (showCheck || mViewMode == mModeController.getReadMode()) {
            return (isInEditMode() || titleField == null || !titleField.hasFocus())
                    ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.CHECK;
        }
        return MaterialMenuDrawable.IconState.CHECK;
    }

    @Override
    public boolean isPending() {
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
        final DefaultCompletionCallback callback = completionCallback == null ? new DefaultCompletionCallback() : completionCallback;

        // Everything runs on the UI thread because it creates and shows a dialog.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPrepareSave();
                final ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(CeNoteFragment.this.mActivity.getString(progressDialogTextResource));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                // Cancelling dismisses the dialog and marks the callback, so task is skipped while
                // the save itself carries on.
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                callback.markCancelled();
                            }
                        });
                progressDialog.show();
                mProgressDialog = progressDialog;
                // finishActivityOnCompletion also becomes syncPending, so a finishing save waits
                // for onSyncFinished before task runs.
                callback.setCompletion(task, finishActivityOnCompletion, progressDialog);
                startSave(finishActivityOnCompletion, false, finishActivityOnCompletion, callback);
            }
        });
    }

    @Override
    public void shareToQzone(String shareType) {
        try {
            // The flag value has the form "<shareType>,<millis>", e.g. "moment,123"; any failure
            // is only printed, and the share goes on without the flag.
            // The notebook is named by the guid the fragment keeps for it (no separate ref is held).
            NoteFlagTask task = new NoteFlagTask(getNoteGuid(), mDraft.getNote().getGuid(),
                    mNotebookGuid, getAccount().getInfo());
            task.setFlag(mActivity, "QZONE_SHARE_FLAG",
                    shareType + "," + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs rich-text support, edit mode, an enabled composer toolbar and no suppression; the
     * keyboard state is only logged.
     */
    @Override
    public boolean isRichTextToolbarEnabled2() {
        if (!isRichTextSupported())
            return false;

        final boolean inEditMode = isInEditMode();
        final boolean keyboardVisible = mActivity.isSoftKeyboardVisible();
        final boolean toolbarLocked = !mEditTextContent.isToolbarEnabled();
        LOGGER.debug("isRichTextToolbarEnabled(): " + inEditMode +
                " / " + keyboardVisible +
                " / " + toolbarLocked);
        return inEditMode && !toolbarLocked && !mToolbarSuppressed;
    }

    /**
     * New notes with a composer keep their title; trashed notes show the trash title.
     */
    @Override
    public void updateToolbarTitle() {
        if (mEditTextContent != null && mIsNewNote) {
            return;
        }
        super.updateToolbarTitle();
        if (isInTrash()) {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(R.string.trash);
            }
        }
    }

    @Override
    public String getNoteContent(@Nullable final Map<String, Attachment> newResources) throws IOException {
        return setRichTextFromNote2(newResources, false);
    }

    /**
     * Resets editing unless closing, and always reports the intent as unhandled.
     */
    @Override
    protected boolean handleNewIntent(Intent intent) {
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

    /**
     * Dialog 3428 is built only while the screen is not closing; null otherwise.
     */
    @Override
    public Dialog buildDialog(int id, int categoryId) {
        if (id == 3428) {
            return isClosing() ? null : buildNoteLockDialog(id);
        }
        return super.buildDialog(id, categoryId);
    }

    @Override
    protected void registerEditorCallbacks() {
        ((RichTextComposerCe) mEditTextContent).setDirtyStatusListener(value ->
                logClearDirtyStatus(value));
    }

    @Override
    public String getDisplayTitle() {
        return super.getDisplayTitle();
    }

    /** The option chosen in a popup the editor asked for goes back to the editor page. */
    @Override
    public void onOptionsPopupSelected(String dialogId, com.evernote.android.ce.binding.OptionsPopupOption option) {
        mEditTextContent.sendEvent(new com.evernote.android.ce.event.OptionsPopupResponse(dialogId, option.getId()));
    }

    /** The editor's CREATE_TEMPLATE answer changed: the menu items that follow it are refreshed. */
    public void onEditorEnabledChanged() {
        refreshMenuStates();
    }

    // The template gallery's launch flags are read from the host intent under the gallery's own
    // extra names, as shouldSkipViewMode reads its flag.
    public String getAutoTitle() {
        Activity host = getHostActivity();
        return host != null && host.getIntent() != null ? host.getIntent().getStringExtra(TemplateGalleryActivity.EXTRA_AUTO_TITLE) : null;
    }

    /**
     * Returns null when the extra is absent, so callers can tell unset from false.
     */
    public Boolean getHighlightingAttachFileFlow() {
        Activity host = getHostActivity();
        if (host == null || host.getIntent() == null || !host.getIntent().hasExtra(TemplateGalleryActivity.EXTRA_HIGHLIGHTING_ATTACH_FILE_FLOW)) {
            return null;
        }
        return host.getIntent().getBooleanExtra(TemplateGalleryActivity.EXTRA_HIGHLIGHTING_ATTACH_FILE_FLOW, false);
    }

    public boolean isPostIt() {
        Activity host = getHostActivity();
        return host != null && host.getIntent() != null && host.getIntent().getBooleanExtra(TemplateGalleryActivity.EXTRA_POST_IT, false);
    }

    protected void runWhenReady(Runnable runnable) {
        queueTask(new SaveTask(this, runnable));
    }

    /** The composer took the editable state it was given: the editor gets the focus. */
    void onEditableReady() {
        ((RichTextComposerCe) mEditTextContent).requestEditorFocus();
    }

    /** Runs the save that waited for the editor (savePending); the screen finishes after it when a finish waits too. */
    static void runPendingAction(CeNoteFragment fragment) {
        if (fragment.savePending) {
            fragment.savePending = false;
            fragment.saveNote(fragment.pendingFinish);
        }
    }

    /** The note changed on the server: the draft is loaded anew. */
    @Override
    public void reloadNote() {
        reloadNote("Changed on the server.", true, false);
    }

    /** The edit skittle's tap: the note enters edit mode, and the page becomes editable with the caret in it. */
    public void enableEditing() {
        startEditing(null, true);
        mEditTextContent.setEditable(true, new RichTextComposerCe.OnEditableListener() {
            @Override
            public void onEditable() {
                ((RichTextComposerCe) mEditTextContent).requestEditorFocus();
            }
        });
    }

    /**
     * Adds the composer's unsaved resources whose hash is not in the list yet, each with a draw
     * entry. Example: hashes {A} in the list and unsaved {A, B} add only B.
     */
    @Override
    protected void addUnsavedAttachments(@NonNull ArrayList<Attachment> attachments, @NonNull ArrayList<AttachmentHelper.Info> infoToDraw) {

        super.addUnsavedAttachments(attachments, infoToDraw);

        List<DraftResource> unsaved = ((RichTextComposerCe) mEditTextContent).getUnsavedResources();
        if (unsaved != null)
            for (DraftResource res : unsaved) {
                boolean contains = false;
                for (Attachment att : attachments) {
                    contains = Arrays.equals(att.mResourceHash, res.mResourceHash);
                    if (contains) {
                        break;
                    }
                }
                if (!contains) {
                    LOGGER.debug("adding unsaved attachment to list: " + res.getUri() + " of size " + res.mLength);
                    attachments.add((AttachmentCe) res);
                    infoToDraw.add(new AttachmentHelper.Info(res.getUri().toString(), (int) res.mLength, false));
                }
            }
    }

    @Override
    protected void onModifiedChanged(boolean isModified) {
        super.onModifiedChanged(isModified);
        // A dirty note forces edit mode on; this never turns it off.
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
            updateEditSkittleAppearance();
        }
    }

    /**
     * Tells a visible right drawer the note changed. In save mode with the keyboard hidden editing
     * stops; otherwise an auto save is scheduled and the composer saves its content.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Activity topActivity = ServiceLocator.visibility().getVisibleActivity();
        if (topActivity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) topActivity).setNoteModified();
        }
        if (mSaveModePref.get() && !mActivity.isSoftKeyboardVisible()) {
            stopEditing(false);
        } else {
            scheduleAutoRefresh();
            requestSave(null, false);
        }
    }

    @Override
    public String getTitle() {
        // Reads the draft directly, so a draft must exist.
        return mDraft.getNote().getTitle();
    }

    /**
     * The search key, or Ctrl+F; event may be null for the F check.
     */
    protected boolean shouldHandleKeyShortcut(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed();
    }

    public void setContentDirty(boolean isDirty) {
        if (contentDirty == isDirty) {
            return;
        }
        contentDirty = isDirty;
    }

    /**
     * Disables editing for the rest of the fragment's life and re-evaluates editability.
     */
    public void setSkipSave() {
        deferred = true;
        refreshEditableState();
    }

    @Override
    protected int getLayoutId() {
        return DeviceUtils.isTablet() ? R.layout.ce_new_note_layout_tablet : R.layout.ce_new_note_layout;
    }

    /**
     * True when the save state allows it, the note is writable and its content is not modified.
     */
    protected boolean isSaveAndContinueEnabled2() {
        final boolean shouldSave = mSaveState.canSaveAndContinue()
                && !isReadOnly()
                && !isEditingDisabled()
                && !isContentModified();

        LOGGER.debug("isSaveAndContinueEnabled(): " + shouldSave);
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
        mEditTextContent.clearState();
    }

    public void processLinkIntent() {
        Intent intent = getStartIntent();
        if (intent != null) {
            String title = intent.getStringExtra("NEED_LINK_TITLE");
            String url = intent.getStringExtra("NEED_LINK_URL");
            // Both extras must be non-empty; EditableRunnable inserts the link 200 ms later.
            if (!StringUtils.isEmptyText(title) && !StringUtils.isEmptyText(url)) {
                getView().postDelayed(new EditableRunnable(this, url, title), 200L);
            }
        }
    }

    /**
     * Not cancelable; built once and shown again for later conversions.
     */
    protected void showConvertingDialog() {
        if (convertingDialog == null) {
            convertingDialog = new ProgressDialog(mActivity);
            convertingDialog.setIndeterminate(true);
            convertingDialog.setCancelable(false);
            convertingDialog.setCanceledOnTouchOutside(false);
            convertingDialog.setMessage(mContext.getString(R.string.rte_converting));
        }
        convertingDialog.show();
    }

    /**
     * Creates the share presenter on first use and starts the share.
     */
    @Override
    protected void startQzoneShare() throws IOException {
        if (qzonePresenter == null) {
            qzonePresenter = new QzonePresenter(this);
        }
        qzonePresenter.share();
    }

    /**
     * Runs the lock check on a new thread; 3428 when another user holds the lock, 3378 otherwise.
     */
    @Override
    protected void handleAlreadyLocked() {
        new Thread() {
            @Override
            public void run() {
                if (isLockedByOther()) {
                    LOGGER.debug("handleAlreadyLocked(): showing already locked dialog");
                    CeNoteFragment.this.betterShowDialog(3428);
                } else {
                    LOGGER.debug("handleAlreadyLocked(): showing new user editing dialog");
                    CeNoteFragment.this.betterShowDialog(3378);
                }
            }
        }.start();
    }

    @Override
    protected String setRichTextFromNote2(@Nullable Map<String, Attachment> newResources, boolean skipInk) throws IOException {
        // skipInk is also passed as ignoreLock to updateEditableState.
        updateEditableState(skipInk);
        LOGGER.debug("setRichTextFromNote(): " + newResources);
        return super.setRichTextFromNote2(newResources, skipInk);
    }

    protected boolean isCeFeatureEnabled() {
        return ServiceLocator.features().isCeEnabled();
    }

    protected void beginSaving() {
        savingStarted = true;
        saveNoteAsync(true, true);
    }

    /**
     * The composer layout is restored after every result except a drawer answer without data or
     * picking full_screen_off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 118 || (data != null && data.getIntExtra("item_id", 0) != R.id.full_screen_off)) {
            if (mEditTextContent != null) {
                ((RichTextComposerCe) mEditTextContent).restoreLayout();
            }
        }
        switch (requestCode) {
            case 4: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String categoryGuid = data.getStringExtra("EXTRA_NB_GUID");
                    boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    String categoryName = data.getStringExtra("EXTRA_NB_TITLE");
                    // A space pick has no notebook title, so the space name is used.
                    if (TextUtils.isEmpty(categoryName)) {
                        categoryName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                    }
                    String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    String spaceNbId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    // Without a draft the copy starts at once; otherwise the note is saved first
                    // with NoteNotChangedCallback.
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
            case 1: {
                // The tag screen that the header's tag button opens: the header shows the tags picked and puts
                // them on the stored note; the draft takes them too, so that its save keeps them.
                if (resultCode == Activity.RESULT_OK && data != null && mNoteHeaderView != null) {
                    ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                    if (mNoteHeaderView.setTagsAndCheckChanged(tags, null) && mDraft != null && tags != null) {
                        mDraft.getTagNames().clear();
                        mDraft.getTagNames().addAll(tags);
                    }
                }
                break;
            }
            // The drawer returns the chosen item id, which is run as a menu selection.
            case 118: {
                final int id = (data != null) ? data.getIntExtra("item_id", 0) : 0;
                if (data != null) {
                    performMenuAction(id);
                }
                break;
            }
            case REQUEST_MOVE_NOTE: {
                // The move runs off the main thread; the note is then read again from the store.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String toNotebook = data.getStringExtra("EXTRA_NB_GUID");
                    final boolean toLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    final String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    new Thread(() -> {
                        com.evernote.asynctask.MoveNotesAsyncTask.moveNote(getAccount(), getAccount(),
                                Collections.singletonList(getNoteGuid()), mIsLinked, toNotebook, notebookTitle, toLinked, null);
                        mHandler.post(() -> {
                            notebookName = notebookTitle; // the header names the new notebook
                            reloadNote("Moved to another notebook.", true, false);
                        });
                    }).start();
                }
                break;
            }
            case REQUEST_ATTACH_PICK: {
                // The picked file is attached under the name, size and type its provider gives (a picked document's
                // path ends in its id); a plain file, which no provider answers for, under its own name.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri picked = data.getData();
                    String name = BitmapFileUtil.getFileName(mContext, picked), type = mContext.getContentResolver().getType(picked);
                    long size = BitmapFileUtil.getLength(mContext, picked);
                    attachFile(picked, 0, name, type, size);
                }
                break;
            }
            // Form dialog answers are parsed and sent to the editor page.
            case 928: {
                final FormDialogResponse resp = FormDialogResults.parse(data);
                mEditTextContent.sendEvent(resp);
                break;
            }
            case 1002: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ActivateAppCeEvent event = TemplateGalleryActivity.getActivateAppCeEventFromResult(data);
                    mEditTextContent.sendEvent(event);
                }
                break;
            }
            // A template applied to a note opens that note, as a super note when flagged, and
            // finishes this screen; one applied to a space opens the space and finishes too.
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
            // Back from the URI broker: when a reload was marked, the pending link is cleared and
            // the composer reloaded.
            case 120: {
                if (awaitingLinkResult) {
                    LOGGER.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK");
                    setPendingLink(null);
                    refreshComposer();
                    awaitingLinkResult = false;
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Re-hooks the overflow button after the configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        captureOverflowButton2();
    }

    /**
     * Registers for bus events such as onWebSocketVelviTra and for connectivity changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getInstance().register(this);
        registerConnectivityReceiver();
        UsageTracker.INSTANCE.track();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only ids the superclass does not build are made here: note stats, a render error that
        // closes the note, the still-loading question, discarding, and the share presenter's
        // dialog.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case 3438: {
                    dialog = new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.note_stats)
                            .setMessage(Html.fromHtml(mEditTextContent.getNoteStatsHtml()))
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
                                                    LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ");
                                                    dialog.dismiss();
                                                    ((RichTextComposerCe) mEditTextContent)
                                                            .continueLoading(RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
                                                }
                                            })
                                    .setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ");
                                                    dialog.dismiss();
                                                    closeNote();
                                                }
                                            })
                                    .setCancelable(false)
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // Back acts like Yes: loading continues.
                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ");
                                                dialog.dismiss();
                                                ((RichTextComposerCe) mEditTextContent).continueLoading(RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
                                                return true;
                                            }
                                            return false;
                                        }
                                    })
                                    .create();
                    break;
                }
                // Asks before the changes are thrown away; discarding leaves edit mode with the
                // saved note.
                case 3384: {
                    dialog = new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.menu_title_discard)
                            .setMessage(R.string.discard_changes_message)
                            .setPositiveButton(R.string.menu_title_discard, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        discardChangesAndExitEditMode();
                                    } catch (IOException e) {
                                        log.error("discard failed", e);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    break;
                }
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
        // A find already active is restarted each time the menu is created.
        if (findInNoteControl != null) {
            findInNoteControl.bindMenu(menu);
            // While find in note is on, the find is restarted each time the menu is created.
            if (mFindInNoteActive)
                findInNoteControl.restartFind();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Editing flags are restored before the superclass builds the views.
		if (savedInstanceState != null)
		{
			setUserEditingState(savedInstanceState.getBoolean(STATE_USER_IS_EDITING, false), true, false);
			editMode = savedInstanceState.getBoolean(STATE_IN_EDIT_MODE, false);
			isFindingInNote = savedInstanceState.getBoolean(STATE_IS_FINDING_IN_NOTE, false);
		}

		View root = super.onCreateView(inflater, container, savedInstanceState);

		findInNoteControl = new FindInNoteControl(savedInstanceState);

		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				scheduleEditSkittleHide(true, true);
				performMenuAction(view.getId());
			}
		};

		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Down or hover cancels the hide, up, cancel or hover exit restart it; returning
				// false lets the click still fire.
				switch (motionEvent.getActionMasked())
				{
					case MotionEvent.ACTION_HOVER_ENTER:
					case MotionEvent.ACTION_DOWN:
						scheduleEditSkittleHide(true, false);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						scheduleEditSkittleHide(false, true);
						break;
					case MotionEvent.ACTION_HOVER_EXIT:
						scheduleEditSkittleHide(false, true);
						break;
				}
				return false;
			}
		};

		if (getHostActivity().getIntent() != null)
		{
			openedFromPadLandFragment = getHostActivity().getIntent().getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false);
		}

		audioPlayer = new AudioPlayerController((AudioPlayerUI) root.findViewById(R.id.audio_player), true);
		editToolbar = root.findViewById(R.id.undo_redo_container);

		undoButton = editToolbar.findViewById(R.id.undo_btn);
		undoButton.setOnClickListener(onClickListener);
		undoButton.setOnTouchListener(onTouchListener);

		redoButton = editToolbar.findViewById(R.id.redo_btn);
		redoButton.setOnClickListener(onClickListener);
		redoButton.setOnTouchListener(onTouchListener);

		viewStub = root.findViewById(R.id.rte_toast);
		titleField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateEditSkittleAppearance();
			}
		});

		setKeyListeners();

		// Runs the blocking role query while the view is built.
		showSpaceQuotaToast();

		return root;
	}

	/**
	 * Resets co-edit state and cleans up before the superclass, then unregisters and releases the
	 * player and releasable.
	 */
	@Override
	public void onDestroy()
	{
		CoEditState.INSTANCE.reset();
		cleanUp();
		super.onDestroy();
		RxBus.getDefault().unregister(this);
		unregisterConnectivityReceiver();
		AudioPlayerController player = audioPlayer;
		if (player != null)
		{
			player.release();
		}
		Releasable currentReleasable = releasable;
		if (currentReleasable != null)
		{
			currentReleasable.release();
		}
	}

	/**
	 * Editor state is saved and observing stopped before the superclass pauses.
	 */
	@Override
	public void onPause()
	{
		saveEditorState();
		stopObserving();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RichTextComposerCe composer = mEditTextContent;
		if (composer != null)
		{
			// The permission dialog took the focus; the editor gets it back while editing.
			if (composer.isEditing()) composer.requestEditorFocus();
		}
	}

	/**
	 * Starts observing, refreshes the UI, schedules a refresh 2000 ms out, runs a postponed
	 * refresh, and asks the publish service whether the title must change.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (isCoEditingNote())
		{
			trackRteEvent("note_view");
		}
		startObserving();
		updateUi();
		scheduleRefresh(2000L);
		if (awaitingLinkResult)
		{
			log.debug("onResume(): mReloadOnResume = true");
			awaitingLinkResult = false;
			requestRefresh("onResume(): postponed note refresh");
		}
		noteFetcher.fetch(getGuid(), updateRequired -> markNeedsRefresh(updateRequired));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_USER_IS_EDITING, isFrozen);
		outState.putBoolean(STATE_IN_EDIT_MODE, editMode);
		outState.putBoolean(STATE_IS_FINDING_IN_NOTE, isFindingInNote);
		FindInNoteControl control = findInNoteControl;
		if (control != null)
		{
			control.saveState(outState);
		}
	}

	/**
	 * Only scrolls the tracker reports change the skittle; with the keyboard up or the skittle not
	 * allowed nothing happens. It is expanded or collapsed only when the wanted state differs,
	 * e.g. a pending edit keeps it expanded.
	 */
	@Override
	public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
	{

		Maybe<Boolean> resultOptional = skittlesController.onScroll(scrollY, oldScrollY);

		if (resultOptional.isPresent())
		{
			BetterFragmentActivity activity = mActivity;
			if (activity instanceof EvernoteFragmentActivity && ((EvernoteFragmentActivity) activity).isSoftKeyboardVisible())
			{
				/* Leave the skittle as it is while the soft keyboard is showing */
				return;
			}
			if (!canShowEditSkittle())
			{
				//editSkittle should not be showing in this case
				return;
			}

			boolean showWhileScrolling = resultOptional.get();
			if ((isPending() || keepSkittleVisible || showWhileScrolling)
					!= editSkittle.isExpanded())
			{
				boolean shortUpdate = isPending()
						|| keepSkittleVisible
						|| showWhileScrolling
						|| isFindingInNote;
				editSkittle.setExpanded(shortUpdate);
				skittlesController.reset();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// startHidden makes the view fully transparent at first.
		if (startHidden)
		{
			view.setAlpha(0.0F);
		}
	}

	/**
	 * Only events for this note's space matter. Removal, deletion or a stopped share: a note with
	 * edits offers a copy into the default notebook, and the no-access dialog follows the copy; an
	 * unedited note gets the no-access dialog at once.
	 */
	@Keep
	@RxBusSubscribe
	public void onWebSocketVelviTra(WebSocketVelviTraBean bean)
	{
		if (TextUtils.isEmpty(velviTraId))
		{
			return;
		}

		if (bean.getSpaceId().equals(velviTraId))
		{
			if ((bean.getType() == WebSocketVelviTraBean.Companion.getREMOVE_MEMBER()) || (bean.getType() == WebSocketVelviTraBean.Companion.getDELETE_SPACE()) || (bean.getType() == WebSocketVelviTraBean.Companion.getSTOP_SHARE_SPACE()))
			{
				if (isNoteModified() || hasUnsavedChanges() || isPending())
				{
					// offer to keep a copy of the note before access is lost
					showSaveCopyDialog(false, true, new SaveCopyDialog.Listener() {
						@Override
						public void onConfirm()
						{
							final DuplicateNoteAsyncTask dupeNoteTask = new DuplicateNoteAsyncTask(CeNoteFragment.this, NoteRefUtil.getInstance().toNoteRefs(getAccount(), getGuid()),
									mNotebookGuid, mIsLinked,
									getAccount().info().getDefaultNotebookGuid(), false,
									"", "", new ResultCallback() {
								@Override
								public void result(Exception error, Object result)
								{
									if (isAttachedToActivity())
									{
										if (error != null)
										{
											ToastUtils.show(R.string.create_error, Toast.LENGTH_SHORT);
										}
										else if (result != null)
										{
											showNoAccessDialog();
										}
									}
								}

								@Override
								public void cancelled()
								{
									log.debug("cancelled - called");
								}
							});

							dupeNoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}


					});
				}
				else
				{
					showNoAccessDialog();
				}
			}
		}
	}

	@Override
	protected ChangeChecker createChangeChecker()
	{
		return new DraftChangeChecker(this);
	}

	protected void updateMenuIcon()
	{
		if (mMaterialMenu != null)
		{
			MaterialMenuDrawable.IconState iconState = getMenuIconState();
			mMaterialMenu.setIconState(iconState);
		}
	}

	/**
	 * Offline the conversion fails at once with the network message; otherwise the lock and sync
	 * path runs, then onRteConverted.
	 */
	protected void convertToRte(boolean userInitiated, boolean needsLock)
	{
		if (ScreenUtils.isNetworkUnreachable(getContext()))
		{
			showConvertFailedDialog(R.string.convert_rte_failed_network);
		}
		else
		{
			convertToRteWithLock(userInitiated, needsLock, () -> onRteConverted());
		}
	}

	/**
	 * When the icon shows CHECK: posts a save request, hides the keyboard, commits the title,
	 * leaves edit mode if pending, and reports the save as handled. Otherwise it marks
	 * skipViewMode and returns false.
	 */
	@Override
	protected boolean handleCustomSave()
	{
		log.debug("handleCustomSave()");
		if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK)
		{
			customSaveRequests.post(Boolean.TRUE);
			log.debug("handleCustomSave(): hideKeyboard");
			KeyboardUtil.hideKeyboard(mActivity);
			if (titleField.hasFocus())
			{
				titleField.clearFocus();
			}
			commitTitle();
			if (isPending())
			{
				log.debug("handleCustomSave(): Setting note back to view mode");
				if (mEditTextContent.isCeEditorActive())
				{
					mEditTextContent.setEditing(false);
				}
				else
				{
					mEditTextContent.disableEditing();
				}
				editMode = false;
				setEditModeUi(false);
			}
			return true;
		}
		skipViewMode = true;
		return false;
	}

	@Override
	protected void registerDropTargets()
	{
		StretchScrollView view = scrollView;
		if (view != null)
		{
			DropTargetHelper.register(view, dropListener, new String[]{"text/uri-list"});
		}
		// Plain text may be dropped on the composer, URI lists on the scroll view.
		DropTargetHelper.register(mEditTextContent, editBoxDropListener, new String[]{"text/plain"});
	}

	@Override
	protected ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup baseView = super.createRootView(inflater, container, savedInstanceState);

		// Falls back to the root view if the container cannot take the skittle.
		editSkittle = (EditSkittle) inflater.inflate(R.layout.skittle_edit, baseView, false);
		ViewGroup skittleContainer = animatedPanel = (ViewGroup) baseView.findViewById(R.id.skittle_container);
		try
		{
			skittleContainer.addView(editSkittle);
		}
		catch (Exception e)
		{
			DebugUtil.logException(e);
			baseView.addView(editSkittle);
		}

		skittlesController = new SkittleScrollTracker();
		// On a landscape tablet inside MainActivity the tap opens the editor activity; elsewhere
		// it edits in place.
		editSkittle.setEditClickListener(new Runnable()
		{
			@Override
			public void run()
			{
				Tracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L);
				if (mActivity instanceof MainActivity && PadLandUtil.INSTANCE.isPadLandscape(mActivity))
				{
					Intent intent = getFragmentIntent();
					intent.putExtra("intent_param_pad_land_edit_click", true);
					intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true);
					startActivity(intent);
				}
				else
				{
					enableEditing();
				}
			}
		});

		mEditTextContent.setiCeNoteRichTextListener(new CeNoteRichTextListener()
		{
			@Override
			public boolean interceptEdit()
			{
				// Edit attempts from the composer are intercepted in the same landscape-tablet
				// case.
				boolean isEditIntercepted = (mActivity instanceof MainActivity && PadLandUtil.INSTANCE.isPadLandscape(mActivity));
				if (isEditIntercepted)
				{
					Intent intent = getFragmentIntent();
					intent.putExtra("intent_param_pad_land_edit_click", true);
					startActivity(intent);
				}
				return isEditIntercepted;
			}
		});

		initFooterLayout();
		return baseView;
	}

	/** The bar under the note, when the layout has one (note_footer). */
	protected View mFooterLayout;

	/** Binds the bar under the note from the inflated layout; editors without footer actions hide it. */
	protected void initFooterLayout()
	{
		mFooterLayout = mContainerView == null ? null : mContainerView.findViewById(R.id.note_footer);
	}

	/**
	 * Told how the lock request of startEditing ended: held, this editor has the edit lock; held by
	 * another, the note counts as locked by the other and the user is told.
	 */
	private final callback.ResultCallback<ConvertLockResult> lockListener = result -> {
		if (result != null && result.status == EditLock.Status.SUCCESS) {
			editLockGuid = getNoteGuid();
		} else if (result != null && result.status == EditLock.Status.LOCKED_BY_OTHER) {
			noteState.lockedByOther = true;
			handleAlreadyLocked();
		}
	};

	/**
	 * Enters edit mode when asked. A pending edit with a draft only runs runnable. Tablets go full
	 * screen while the keyboard is hidden. The lock is requested unless co-editing; no draft loads
	 * one with runnable, otherwise runnable runs at once. Edit-mode UI turns on last.
	 */
	public void startEditing(Runnable runnable, boolean enterEditMode)
	{
		log.debug("startEditing()");
		if (enterEditMode && !editMode)
		{
			log.debug("startEditing(): entering edit mode");
			editMode = true;
			if (isPending())
			{
				updateEditSkittleAppearance();
			}
			refreshToolbar();
		}
		if (isPending())
		{
			log.debug("startEditing(): mIsUserEditing is true, exiting method");
			if (mDraft != null)
			{
				if (runnable != null)
				{
					runnable.run();
				}
				return;
			}
			// Without a draft, the pending state continues into a full start.
			log.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this");
		}
		if (mActivity instanceof TabletMainActivity)
		{
			Runnable enterFullScreen = new Runnable()
			{
				@Override
				public void run()
				{
					if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible())
					{
						mEditTextContent.setFormattingBarVisible(false);
						((TabletMainActivity) mActivity).setFullScreenMode(true);
					}
					EditSkittle skittle = editSkittle;
					if (skittle != null)
					{
						skittle.hide();
					}
				}
			};
			if (ScreenUtils.isMainThread())
			{
				enterFullScreen.run();
			}
			else
			{
				mHandler.post(enterFullScreen);
			}
		}
		if (noteCapabilities.canAcquireLock && !isCoEditingNote())
		{
			log.debug("startEditing(): Can acquire note lock. Acquiring note lock ...");
			getAccount().noteLockManager().acquireLock(getGuid(), mIsLinked, mLinkedNotebookGuid, lockListener);
		}
		if (mDraft == null)
		{
			log.debug("startEditing(): draft is null, loading draft");
			loadDraft(runnable);
		}
		else if (runnable != null)
		{
			runnable.run();
		}
		setEditModeUi(true);
	}

	@Override
	protected boolean shouldSkipViewMode()
	{
		// The host intent's extra overwrites any value handleCustomSave set.
		if (getHostActivity() != null && getHostActivity().getIntent() != null)
		{
			skipViewMode = getHostActivity().getIntent().getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false);
		}
		return skipViewMode;
	}

	public void onAwarenessChanged(List<UserInfo> userInfos)
	{
		log.debug("###### awarenessChange portraits = " + userInfos.size());
		mNoteHeaderView.showCollaborators(userInfos, getNoteGuid());
	}

	@Override
	@Deprecated
	public boolean shouldToolbarCastShadow()
	{
		return isFindingInNote;
	}

	/** The open note's notebook extras, read with the note helper on each refresh (null until read). */
	private volatile Bundle noteExtras;

	/**
	 * 101 builds a fresh note helper and extras on a new thread, then on the handler binds the
	 * header, swaps the helper under lock, closes the old one and sends 102. 102 reloads the draft
	 * while editing is pending, else discards changes, and ends loading.
	 */
	@Override
	protected boolean handleFragmentMessage(Message message)
	{
		int what = message.what;
		// 101 refreshes the note helper, 102 loads the note
		if (what != 101)
		{
			if (what == 102)
			{
				log.debug("MSG_LOAD_NOTE");
				mHandler.removeMessages(102);
				try
				{
					if (isFrozen)
					{
						resetDraft(null);
						loadDraft(null);
					}
					else
					{
						discardChangesAndExitEditMode();
					}
				}
				catch (IOException e)
				{
					log.error("error: ", e);
				}
				setLoading(false);
			}
			return super.handleFragmentMessage(message);
		}
		log.debug("MSG_WRK_REFRESH_NOTE_HELPER");
		mHandler.removeMessages(101);
		setLoading(true);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (TextUtils.isEmpty(getGuid()))
				{
					log.warn("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
					return;
				}
				final SingleNoteHelper helper = createNoteHelper();
				if (helper == null)
				{
					return;
				}
				// Cleared first so that a failed read leaves null rather than the previous note's
				// extras.
				noteExtras = null;
				try
				{
					noteExtras = getAccount().noteHelper().getNoteExtras(getGuid(), mIsLinked);
				}
				catch (Throwable t)
				{
					log.warn(t);
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mbIsExited)
						{
							return;
						}
						Intent intent = getFragmentIntent();
						// A copy of the fragment intent carries permissions and workspace name to
						// the header, leaving the original untouched.
						Intent headerIntent = intent != null ? new Intent(intent) : new Intent();
						NotePermissions currentPermissions = notePermissions;
						if (currentPermissions != null)
						{
							headerIntent.putExtra("PERMISSIONS", NotePermissions.serialize(currentPermissions));
						}
						headerIntent.putExtra("WORKSPACE_NAME", workspaceName);
						mNoteHeaderView.bind(helper, headerIntent, null);
						mNotebookGuid = helper.getNotebookGuid(0);
						onNoteHelperLoaded();
						NoteHelper previousHelper = noteHelper;
						synchronized (noteHelperLock)
						{
							noteHelper = helper;
							mActivity.invalidateOptionsMenu();
							if (previousHelper != null)
							{
								previousHelper.close();
							}
							mHandler.sendEmptyMessage(102);
						}
					}
				});
			}
		}).start();
		return true;
	}

	@Override
	protected void flushComposer(final Runnable runnable)
	{
		mEditTextContent.saveContent(written -> runnable.run());
	}

	/** Tells callback whether the note has anything to discard: edited content, unsaved changes or a pending edit. */
	protected void confirmDiscard(callback.ResultCallback<Boolean> callback)
	{
		callback.accept(isNoteModified() || hasUnsavedChanges() || isPending());
	}

	/**
	 * Starts a full-page clip of the source URL into this note and shows its progress; on phones
	 * it also opens home and closes the note.
	 */
	@Override
	protected void reclip(String clipSource)
	{
		com.evernote.clipper.ClipRequest request;
		request = new com.evernote.clipper.ClipRequest(getAccount(), noteHelper.getSourceUrl(0), noteHelper.getGuid(0),
				mIsLinked ? noteHelper.getLinkedGuid(0) : null,
				com.evernote.clipper.ClipperConfig.ClipMode.FULL_PAGE, noteHelper.getTitle(0));
		com.evernote.clipper.ClipperLauncher.start(getAccount(), request, clipflow.ClipEntryPoint.NOTE);
		if (!DeviceUtil.isTablet())
		{
			Intent intent = mActivity.getIntent();
			clipflow.ClipNavigator.INSTANCE.prepareIntent(intent);
			intent.setClass(mActivity, com.evernote.ui.phone.PhoneNavigation.Home.getActivityClass());
			startActivity(intent);
		}
		new com.evernote.clipper.ClipProgressNotifier.Builder(mActivity, getAccount())
				.setUrl(noteHelper.getSourceUrl(0))
				.setNote(noteHelper.getGuid(0), isLinkedNote(), clipSource)
				.show(noteHelper.getTitle(0));
		if (!DeviceUtil.isTablet())
		{
			closeNote();
		}
	}

	@Override
	protected void onEditFinished()
	{
		// Co-edited notes skip the superclass's finish handling.
		if (isCoEditingNote())
		{
			return;
		}
		super.onEditFinished();
	}

	public void setEditorEnabled(boolean enabled)
	{
		mEditTextContent.webView.setEnabled(enabled);
	}

	/**
	 * Reloads the stored text into the composer; onDiscardFinished runs even if that throws.
	 */
	@Override
	protected void discardChangesAndExitEditMode() throws IOException
	{
		log.debug("discardChangesAndExitEditMode(): setRichTextFromNote" + DebugUtil.getStackTrace(5));
		try
		{
			setRichTextFromNote(true);
			refreshComposer();
		}
		finally
		{
			onDiscardFinished();
		}
	}

	protected void postRteToast(String message, boolean isError, boolean isLong)
	{
		postRteToast(message, isError, isLong, "");
	}

	/**
	 * Starts the note without edit mode, which still requests the lock and loads the draft.
	 */
	@Override
	protected void onNoteOpened()
	{
		startEditing(null, false);
		super.onNoteOpened();
	}

	protected void postRteToast(String message, boolean isError, boolean isLong, String extra)
	{
		mActivity.runOnUiThread(() -> showRteToast(message, isError, isLong));
	}

	/**
	 * needsLock requests the edit lock first; any thrown exception shows the lock-failure dialog.
	 */
	protected void convertToRteWithLock(boolean userInitiated, boolean needsLock, Callback callback)
	{
		try
		{
			if (needsLock)
			{
				getAccount().noteLockManager().acquireLock(getGuid(), isLinkedNote(), getLinkedNotebookGuid(),
						result -> onConvertLockResult(userInitiated, callback, result));
			}
			else
			{
				continueWithCallback(userInitiated, callback);
			}
		}
		catch (Exception e)
		{
			showConvertFailedDialog(R.string.convert_rte_failed_lock);
		}
	}

	@Override
	protected boolean handleAttachment(@Nullable Uri uri, @Nullable String mimeType)
	{
		mEditTextContent.onAttachmentAdded();
		return super.handleAttachment(uri, mimeType);
	}

    /**
     * Save-and-sync listener that ties a progress dialog to a completion action. setCompletion
     * arms it; finishAndRun dismisses the dialog and runs the action at most once unless
     * markCancelled was called. With syncPending the action waits for onSyncFinished; aborts
     * dismiss and explain.
     */
    class DefaultCompletionCallback extends SaveSyncHelper.Listener
    {
        private Runnable completionAction;
        private ProgressDialog progressDialog;
        private boolean syncPending;
        private boolean cancelled = false;

        public DefaultCompletionCallback()
        {
            super(Evernote.getEvernoteApplicationContext(), CeNoteFragment.this.getAccount());
        }

        @Override
        public void onSaveFinished()
        {
            log.debug("saveAndSync::onSaveFinished");
            noteSaved = true;
            if (!syncPending)
                finishAndRun();

        }

        @Override
        public void onSaveSkipped()
        {
            log.debug("saveAndSync::onSaveSkipped");
            finishAndRun();
        }

        @Override
        public void onSaveAborted(SaveResult error)
        {
            log.debug("saveAndSync::onSaveAborted");
            dismissProgress();
            // A null error gets the generic not-saved text.
            if (error == null)
                ToastUtils.show(com.obnevio.eldaren.R.string.not_saved_note_editor_message);
            else
                ToastUtils.showToast(error.message);
        }

        @Override
        public void onSyncFinished()
        {
            log.debug("saveAndSync::onSyncFinished");
            finishAndRun();
        }

        @Override
        public void onBgSyncAborted()
        {
            log.debug("saveAndSync::onBgSyncAborted " + StackUtils.getCallers(5));
            dismissProgress();
        }

        @Override
        public void onGuidChanged(Intent intent)
        {
            String newGuid = intent.getStringExtra("guid");
            String oldGuid = intent.getStringExtra("old_guid");
            // Rebinds to the new guid; the menus refresh if the note is still shown, then the
            // action completes.
            CeNoteFragment.this.rebindAfterUpload(oldGuid, newGuid).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer()
            {
                public void accept(Object result)
                        throws Exception
                {
                    if (CeNoteFragment.this.isShowingNote())
                    {
                        CeNoteFragment.this.onModifiedChanged(false);
                        CeNoteFragment.this.refreshMenuStates();
                    }
                    finishAndRun();
                }
            });
        }

        protected void dismissProgress()
        {
            try
            {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
            catch (Throwable throwable)
            {
                log.error("Dismissing dialog", throwable);
            }
        }

        protected void finishAndRun()
        {
            dismissProgress();
            // Cancelling skips the action, but the dialog is still dismissed. The action runs once:
            // the save and a later sync of the note may both report back.
            Runnable action = completionAction;
            completionAction = null;
            if ((!cancelled) && (action != null))
                action.run();
        }

        public void markCancelled()
        {
            cancelled = true;
        }

        public void setCompletion(Runnable action, boolean pendingSync, ProgressDialog dialog)
        {
            completionAction = action;
            syncPending = pendingSync;
            progressDialog = dialog;
        }
    }

    /**
     * Ties the find action view to the composer's find: typing searches, arrows step, x clears,
     * expanding and collapsing toggle mFindInNoteActive. Text, index and count survive recreation.
     */
    protected class FindInNoteControl implements View.OnClickListener, MenuItem.OnActionExpandListener, TextWatcher
    {
        protected View actionView;
        protected MenuItem findMenuItem;

        protected TextView countView;
        protected EditText searchBox;

        protected int currentWordIndex;
        protected int totalMatches;
        protected String searchText;

        protected FindController.FindListener findListener;

        protected boolean pendingReveal;
        protected Menu optionsMenu;

        /**
         * Restores from b when present and registers findListener with the composer, which must
         * already exist.
         */
        protected FindInNoteControl(Bundle b)
        {
            if (b != null)
            {
                this.searchText = b.getString(SI_FIND_IN_NOTE_SEARCH, "");
                this.currentWordIndex = b.getInt(SI_CURRENT_WORD_INDEX, 0);
                this.totalMatches = b.getInt(SI_TOTAL_MATCHING_TERMS, 0);
            }
            else
            {
                this.searchText = "";
                this.currentWordIndex = 0;
                this.totalMatches = 0;
            }

            this.findListener = new FindController.FindListener()
            {
                public void onFindResultReceived(int activeMatch, int matchingWords, boolean findAgain)
                {
                    updateCount(activeMatch, matchingWords);
                }
            };

            ((RichTextComposerCe) mEditTextContent).setFindListener(findListener);
        }

        public void bindMenu(Menu m)
        {
            this.optionsMenu = m;
            MenuItem item = m.findItem(com.obnevio.eldaren.R.id.search_in_note);
            if (item == null)
                return;

            bindFindItem(item);

            // While find is active only the find item stays visible.
            if (mFindInNoteActive)
                showFindItem(m, item);
        }

        public void afterTextChanged(Editable s)
        {
            String t = s.toString();
            // Unchanged text starts no new search.
            if (this.searchText.equals(t))
                return;

            search(t);
        }

        protected void bindFindItem(MenuItem item)
        {
            // Rebinds only for a new item.
            if (this.findMenuItem == item)
                return;

            this.findMenuItem = item;
            this.actionView = item.getActionView();
            this.countView = ((TextView) this.actionView.findViewById(com.obnevio.eldaren.R.id.find_count));
            if (this.totalMatches > 0)
                updateCount(this.currentWordIndex, this.totalMatches);

            this.searchBox = ((EditText) this.actionView.findViewById(com.obnevio.eldaren.R.id.note_search_text_box));
            // The watcher is removed while the text is restored, so setText starts no search.
            this.searchBox.removeTextChangedListener(this);
            this.searchBox.setText(this.searchText);
            this.searchBox.addTextChangedListener(this);
            this.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // That editor action steps to the next match.
                    if (actionId == 5)
                    {
                        ((RichTextComposerCe) mEditTextContent).findNext(true);
                        return true;
                    }
                    return false;
                }
            });
            int[] btns = {androidx.appcompat.R.id.up, com.obnevio.eldaren.R.id.down, com.obnevio.eldaren.R.id.x};

            for (int btnId : btns)
                this.actionView.findViewById(btnId).setOnClickListener(this);

            item.setOnActionExpandListener(this);
        }

        public void collapse()
        {
            if (this.findMenuItem != null)
                this.findMenuItem.collapseActionView();
        }

        public void saveState(Bundle b)
        {
            b.putString(SI_FIND_IN_NOTE_SEARCH, this.searchText);
            b.putInt(SI_CURRENT_WORD_INDEX, this.currentWordIndex);
            b.putInt(SI_TOTAL_MATCHING_TERMS, this.totalMatches);
        }

        protected void search(String t)
        {
            this.searchText = t;
            // Empty text clears the highlights and the count.
            if (t.isEmpty())
            {
                ((RichTextComposerCe) mEditTextContent).clearFind();
                updateCount(0, 0);
                return;
            }
            ((RichTextComposerCe) mEditTextContent).find(this.searchText);
        }

        public void markPendingReveal()
        {
            this.pendingReveal = true;
        }

        protected void postRefresh()
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    updateToolbarTitle();
                }
            });
        }

        protected void showFindItem(Menu menu, MenuItem item)
        {
            MenuUtils.hideAll(menu);
            item.setVisible(true);
        }

        public void restartFind()
        {
            if (this.findMenuItem != null)
            {
                expandFind(this.findMenuItem);
                return;
            }

            log.warn("No last known find in note item, cannot start find in note");
        }

        public void startFind(MenuItem item)
        {
            markPendingReveal();
            expandFind(item);
        }

        protected void expandFind(MenuItem item)
        {
            Breadcrumbs.add("Find in note mode started in CE");
            bindFindItem(item);
            // An expanded item is only rebound.
            if (item.isActionViewExpanded())
                return;

            item.expandActionView();
            showFindItem(this.optionsMenu, item);
        }

        /**
         * Shows a one-based position: active 0 of 5 reads "1 / 5". An empty search or no matches
         * shows nothing.
         */
        public void updateCount(int active, int total)
        {
            if ((this.searchText == null) || (this.searchText.isEmpty()))
            {
                active = 0;
                total = 0;
            }

            this.totalMatches = total;
            this.currentWordIndex = active;
            if ((this.currentWordIndex >= 0) && (this.totalMatches > 0))
            {
                this.countView.setText((this.currentWordIndex + 1) + " / " + this.totalMatches);
                return;
            }

            this.countView.setText("");
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onClick(View v)
        {
            switch (v.getId())
            {
                default:
                    break;
                case androidx.appcompat.R.id.up:
                    KeyboardUtils.hideKeyboardInActivity(mActivity);
                    ((RichTextComposerCe) mEditTextContent).findNext(false);
                    break;
                case com.obnevio.eldaren.R.id.down:
                    KeyboardUtils.hideKeyboardInActivity(mActivity);
                    ((RichTextComposerCe) mEditTextContent).findNext(true);
                    break;
                // Clearing the text also clears the find through the watcher.
                case com.obnevio.eldaren.R.id.x:
                    this.searchBox.setText("");
                    updateCount(0, 0);
                    break;
            }
        }

        public boolean onMenuItemActionCollapse(MenuItem item)
        {
            log.debug("FindInNoteControl -- onMenuItemActionCollapse");
            mFindInNoteActive = false;
            ((RichTextComposerCe) mEditTextContent).clearFind();
            postRefresh();
            updateEditSkittleAppearance();
            MenuUtils.refreshMenu(mActivity, CeNoteFragment.this);
            KeyboardUtils.hideKeyboardInActivity(mActivity);
            return true;
        }

        public boolean onMenuItemActionExpand(MenuItem item)
        {
            log.debug("FindInNoteControl -- onMenuItemActionExpand");
            mFindInNoteActive = true;

            updateEditSkittleAppearance();
            MenuUtils.refreshMenu(mActivity, CeNoteFragment.this);

            if (!TextUtils.isEmpty(this.searchText))
                search(this.searchText);

            // When a reveal is pending, once the box is attached the editor blurs and 200 ms later
            // the keyboard shows with the text selected.
            if (this.pendingReveal)
            {
                this.searchBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
                {
                    public void onViewAttachedToWindow(View v)
                    {
                        ((RichTextComposerCe) mEditTextContent).blurEditor();
                        mHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                KeyboardHelper.showKeyboard(searchBox);
                                Editable t = searchBox.getText();
                                Selection.selectAll(t);
                            }
                        }, 200L);
                    }

                    public void onViewDetachedFromWindow(View v)
                    {
                        v.removeOnAttachStateChangeListener(this);
                    }
                });
                this.pendingReveal = false;
            }
            return true;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }

    /**
     * Handles the CE items; undo, redo and format do their own work and then go on to the
     * superclass.
     */
    @Override
    protected boolean handleMenuItem2(MenuItem item)
    {
        switch (item.getItemId())
        {
            case com.obnevio.eldaren.R.id.redo_btn:
            case com.obnevio.eldaren.R.id.undo_btn:
                updateUndoRedoButtons();
                break;

            case com.obnevio.eldaren.R.id.ce_command:
            {
                return showCommandDialog();
            }

            case com.obnevio.eldaren.R.id.clip_again:
            {
                betterShowDialog(3419, clipState.isActive() ? com.obnevio.eldaren.R.string.clip_again_cancel : -424242);
            }
            return true;

            case com.obnevio.eldaren.R.id.convert_note_to_pdf:
                exportNoteToPdf();
                return true;

            case com.obnevio.eldaren.R.id.copy_note_link:
                copyNoteLinkAfterSave();
                return true;

            case com.obnevio.eldaren.R.id.crash_web_view:
                this.mEditTextContent.crashWebView();
                return true;

            case com.obnevio.eldaren.R.id.create_summary:
                logMakeSummaryClick();
                requestEditing();
                return true;

            case com.obnevio.eldaren.R.id.create_template:
            {
                // BASIC and PLUS get the upsell, other levels convert; both are tracked.
                if ((getAccount().getInfo().getServiceLevel() == ServiceLevel.BASIC) || (getAccount().getInfo().getServiceLevel() == ServiceLevel.PLUS))
                {
                    Tracker.trackEvent("templates", "show_upsell_message", "create_custom_template");
                    showTemplateUpgradeDialog();
                }
                else
                {
                    this.mEditTextContent.convertToTemplate();
                }
                Tracker.trackEventWithValue("templates", "convert_to_template", "option", 0L);
            }
            return true;

            case com.obnevio.eldaren.R.id.delete:
                // Saves first; the callback takes over after the save.
                saveNoteWithDialog(false, null, new com.evernote.ui.note.SaveCallback(this), com.obnevio.eldaren.R.string.processing);
                return true;

            case com.obnevio.eldaren.R.id.discard:
                confirmDiscard(new callback.ResultCallback<Boolean>()
                {
                    public void accept(Boolean canDiscard)
                    {
                        if ((canDiscard == true) && (isAttachedToActivity()))
                            betterShowDialog(3384);
                    }
                });
                return true;

            // Opens the notebook picker under request 4. A linked note preselects its notebook
            // only when writable. The space role sets the filters: MANAGER_CONTENT only its own
            // space, managers only the current one; no role pair opens it plain.
            case com.obnevio.eldaren.R.id.duplicate:
            {
                Tracker.trackEventWithValue("internal_android_context", getFragmentName(), "duplicateNote", 0L);
                final Intent intent = new Intent();
                intent.setClass(this.mActivity, NotebookPickerActivity.class);
                boolean showSpaceFilters = false;
                if (mIsLinked)
                {
                    int type = noteHelper.getLinkedId(0);
                    LinkedNotebookModel notebook = mLinkedNotebook;
                    if (notebook == null) {
                        notebook = LinkedNotebooks.get(type);
                    }
                    showSpaceFilters = notebook != null && LinkedNotebooks.isWritable(notebook);
                } else {
                    showSpaceFilters = true;
                }

                if (showSpaceFilters) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true);
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteHelper.Companion
                        .getRoleAndSpaceId(getNoteGuid()).subscribe(new SimpleObserver<kotlin.Pair<Integer, String>>() {
                    @Override
                    public void onNext(kotlin.Pair<Integer, String> pair) {
                        if (pair == null) {
                            startActivityForResult(intent, 4);
                            return;
                        }
                        ShareRole role = ShareRole.valueOf(pair.getFirst().intValue());
                        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", pair.getSecond());
                        if (role == ShareRole.MANAGER_CONTENT) {
                            intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true);
                        }
                        if (role == ShareRole.ROLE_NONE
                                || role == ShareRole.OWNER
                                || role == ShareRole.MANAGER
                                || role == ShareRole.MANAGER_CONTENT) {
                            intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                            if (role == ShareRole.MANAGER || role == ShareRole.MANAGER_CONTENT) {
                                intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                                intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                            }
                        }
                        intent.putExtra("EXTRA_SPACE_DISABLE", false);
                        startActivityForResult(intent, 4);
                    }
                });
            }
            return true;

            case com.obnevio.eldaren.R.id.export_note_to_et:
            {
                C2tHelper.track(noteState.isSpace ? "space_note_menu" : "note_menu", "click_export_note");
                com.obnevio.c2t.C2tExporter.INSTANCE.startExport(getHostActivity(), (noteState.isSpace) ? 2 : 1, getGuid());
            }
            return true;

            case com.obnevio.eldaren.R.id.fit_to_screen:
                if (this.mEditTextContent.isFitToScreen())
                    this.mEditTextContent.disableFitToScreen();
                else
                    this.mEditTextContent.enableFitToScreen();

                return true;

            case com.obnevio.eldaren.R.id.fix_rte_note:
                clearRteCache();
                return true;

            case com.obnevio.eldaren.R.id.format_btn:
                // Opens the keyboard first when neither it nor the formatting bar is showing.
                if ((this.mEditTextContent != null) && (this.mActivity != null) && (!((EvernoteFragmentActivity) this.mActivity).isSoftKeyboardVisible()) && (!this.mEditTextContent.isFormattingVisible()))
                {
                    this.mEditTextContent.requestEditorFocus();
                    this.mEditTextContent.showSoftKeyboard();
                }
                return super.handleMenuItem2(item);
            case com.obnevio.eldaren.R.id.full_screen:
                if ((this.mActivity instanceof TabletMainActivity))
                    ((TabletMainActivity) this.mActivity).setFullScreenMode(true);
                return true;

            case com.obnevio.eldaren.R.id.full_screen_off:
                if ((this.mActivity instanceof TabletMainActivity))
                {
                    KeyboardUtils.hideKeyboardInActivity(this.mActivity);
                    if (this.titleField.hasFocus())
                        this.titleField.clearFocus();

                    if (isPending())
                    {
                        log.debug("handleMenuItem(): Full screen off, Setting note back to view mode");
                        if (this.mEditTextContent.isEditing())
                            this.mEditTextContent.setEditing(false);
                        else
                            this.mEditTextContent.reloadContent();

                        this.editMode = false;
                        setUserEditingState(false, false, true);
                    }

                    if (this.mEditTextContent != null)
                    {
                        ((RichTextComposerCe) this.mEditTextContent).setSelection(null);
                        this.mEditTextContent.setShowKeyboardOnResume(false);
                    }

                    ((TabletMainActivity) this.mActivity).setFullScreenMode(false);
                }
                return true;

            case com.obnevio.eldaren.R.id.goto_note_version_list:
                boolean isSupport = getAccount().getInfo().isNoteHistoryEnabled();

                log.debug("###### goto_note_version_list ==" + isSupport);

                // With history enabled the list opens on the main thread; otherwise the version
                // dialog opens.
                if (isSupport) {
                    Observable.<Boolean>create(emitter -> emitTrue(emitter))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    HistoryListActivity.launch(getHostActivity(), getNoteGuid());
                                }
                            });
                } else {
                    new NoteVersionDialog(getContext(), getNoteGuid(), getAccount()).show();
                }
                Tracker.trackEvent("RTE", "click_noteversion", "from_more", "note_id=" + getNoteGuid() + ",user_id=" + getAccount().getUserId());
                return true;

            case com.obnevio.eldaren.R.id.note_stats:
                this.mEditTextContent.withNoteStats(new Runnable()
                {
                    public void run()
                    {
                        betterShowDialog(3438);
                    }
                });
                return true;

            case com.obnevio.eldaren.R.id.note_view_send:
                applyLayoutMode();
                return true;

            case com.obnevio.eldaren.R.id.search_in_note:

                if (this.findInNoteControl != null)
                    this.findInNoteControl.startFind(item);

                return true;

            case com.obnevio.eldaren.R.id.simplify_formatting:
                this.mEditTextContent.simplifyFormatting();
                return true;

            case com.obnevio.eldaren.R.id.slideshow:
                startSlideshow(null, 0);
                return true;
        }

        return super.handleMenuItem2(item);
    }

    /**
     * Decrypts for the editor while editing and for the viewer otherwise.
     */
    @Override
    protected void applyContent(String content) throws Exception {
        if (mEditTextContent.isEditing()) {
            mEditTextContent.loadContent(decryptionCache.decryptForEditor(content));
        } else {
            mEditTextContent.loadContent(decryptionCache.decryptForViewer(content));
        }
    }

    /** Request code of the pickers the attach menu opens; the picked uri is attached in onActivityResult. */
    protected static final int REQUEST_ATTACH_PICK = 0x1a1;

    /** Request code of the notebook picker that moveNote opens. */
    protected static final int REQUEST_MOVE_NOTE = 0x1a2;

    /** The header's notebook label moves the note to another notebook. */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.notebook_info) {
            moveNote();
        }
    }

    /** Opens the notebook picker on the note's notebook; the note goes into the picked one in onActivityResult. */
    protected void moveNote() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        startActivityForResult(intent, REQUEST_MOVE_NOTE);
    }

    /**
     * A note in the reminder list gets the header's reminder menu (mark as done, clear, set or change the date); any other
     * note is asked for its reminder's day and time.
     */
    protected void showReminders() {
        // Reads the note's task date from its list row, and columns 21 and 22 as completion and
        // due dates. Without a task date or header the date picker opens; otherwise the header
        // menu is bound.
        com.evernote.ui.helper.NoteListAdapter row = com.evernote.ui.helper.NoteListAdapter.forNote(getAccount(), getNoteGuid(), mIsLinked);
        com.evernote.note.Reminder reminder = new com.evernote.note.Reminder();
        if (row.getLong(0, com.evernote.ui.helper.NoteListAdapter.COL_TASK_DATE) > 0) {
            reminder.setTaskOrder(new java.util.Date(row.getLong(0, com.evernote.ui.helper.NoteListAdapter.COL_TASK_DATE)));
            if (row.getLong(0, 21) > 0) {
                reminder.setCompletionDate(new java.util.Date(row.getLong(0, 21)));
            }
            if (row.getLong(0, 22) > 0) {
                reminder.setDueDate(new java.util.Date(row.getLong(0, 22)));
            }
        }
        // Closed before any dialog opens.
        row.close();
        if (mNoteHeaderView == null || reminder.getTaskOrder() == null) {
            pickReminderDate();
            return;
        }
        mNoteHeaderView.setReminderMenuItemClickListener(item -> {
            // The toast names the action: done for mark_as_done, removed otherwise.
            com.evernote.asynctask.ReminderAsyncTask task = new com.evernote.asynctask.ReminderAsyncTask(mContext, getAccount(),
                    getNoteGuid(), mIsLinked ? mLinkedNotebookGuid : null, (exception, result) ->
                    ToastUtils.show(exception != null ? R.string.operation_failed
                            : item.getItemId() == R.id.mark_as_done ? R.string.reminder_done : R.string.reminder_removed));
            switch (item.getItemId()) {
                case R.id.mark_as_done:
                    task.markDone(true, true);
                    return true;
                case R.id.clear_reminder:
                    task.start(true, true, false);
                    return true;
                case R.id.set_date:
                    pickReminderDate();
                    return true;
                default:
                    return false;
            }
        });
        mNoteHeaderView.updateReminderMenu(reminder);
    }

    /** Asks for the day and then the time of the note's reminder, and sets the reminder due then. */
    protected void pickReminderDate() {
        // Starts from now: picking the 3rd at 14:30 sets that day at 14:30:00.
        final java.util.Calendar due = java.util.Calendar.getInstance();
        new android.app.DatePickerDialog(mActivity, (dateView, year, month, day) -> {
            due.set(year, month, day);
            new android.app.TimePickerDialog(mActivity, (timeView, hour, minute) -> {
                due.set(java.util.Calendar.HOUR_OF_DAY, hour);
                due.set(java.util.Calendar.MINUTE, minute);
                due.set(java.util.Calendar.SECOND, 0);
                new com.evernote.asynctask.ReminderAsyncTask(mContext, getAccount(), getNoteGuid(),
                        mIsLinked ? mLinkedNotebookGuid : null, (exception, result) -> {
                    if (exception != null) {
                        ToastUtils.show(R.string.operation_failed);
                    } else {
                        ToastUtils.show(R.string.reminder_added);
                    }
                }).addReminder(due.getTimeInMillis(), true, true, mIsLinked);
            }, due.get(java.util.Calendar.HOUR_OF_DAY), due.get(java.util.Calendar.MINUTE),
                    android.text.format.DateFormat.is24HourFormat(mActivity)).show();
        }, due.get(java.util.Calendar.YEAR), due.get(java.util.Calendar.MONTH), due.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    /** Shown in the empty title field. */
    protected String getTitleHint() {
        return getString(R.string.untitled_note);
    }

    /**
     * The attach menu's pick: OCR goes to the OCR camera, recording to the sound recorder, the rest
     * to a picker of the option's type; the picked file comes back under REQUEST_ATTACH_PICK.
     */
    @Override
    public void onAttachmentActionSelected(@NonNull NoteAttachmentDialog.AttachOption option) {
        switch (option) {
            case OCR:
                app.ocr.OcrManager.getInstance().startOcr(mActivity, getNoteGuid(),
                        titleField == null ? null : titleField.getText().toString());
                return;
            case RECORD_AUDIO:
                // Recording does nothing while audioRecordingEnabled is off.
                if (!audioRecordingEnabled) {
                    return;
                }
                startActivityForResult(new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_ATTACH_PICK);
                return;
            default:
                // Photos and handwriting are images and audio files audio; a material or a file may be any type.
                String type = option == NoteAttachmentDialog.AttachOption.ATTACH_AUDIO_FILE ? "audio/*"
                        : option == NoteAttachmentDialog.AttachOption.ATTACH_PHOTO
                        || option == NoteAttachmentDialog.AttachOption.CREATE_HANDWRITING ? "image/*" : "*/*";
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type),
                        REQUEST_ATTACH_PICK);
        }
    }

    /**
     * Adds a file to the note as attachFile does; enml, when given, is the editor markup the file
     * stands for (a mind map block) and is inserted at the selection.
     */
    public void addAttachment(Uri uri, int position, String displayName, String mimeType, long size, @Nullable String enml) {
        attachFile(uri, position, displayName, mimeType, size);
        if (enml != null && mEditTextContent != null) {
            mEditTextContent.getBridge().execute(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.INSERT_HTML)
                    .setData(enml), true, null);
        }
    }

    /** An attachment of this type and size was swapped for another one: the note has changed. */
    public void onAttachmentReplaced(String mimeType, long size) {
        log.debug("onAttachmentReplaced(): " + mimeType + ", " + size + " bytes");
        onContentChanged();
    }

    /**
     * The editor's selection may have changed; display, when given, shows what goes with it, at
     * once or, while the selection is still pending, once the queued work ran.
     */
    protected void checkSelection(@Nullable Runnable display, boolean isPending) {
        if (display != null) {
            if (isPending) {
                mHandler.post(display);
            } else {
                display.run();
            }
        }
    }

    /** The formatting at the selection changed: the menu items that follow it are refreshed. */
    protected void onFormatStateChanged(@Nullable FormatController.State oldState, @Nullable FormatController.State newState) {
        refreshOptionsMenu();
    }

    public void onNoteReady() {}

    protected boolean usesCeEditor() {
        return true;
    }

    @Override
    protected int getOptionsMenuResId() {
        return com.obnevio.eldaren.R.menu.note_editor_text;
    }

    @Override
    protected boolean isHandledMode(int mode) {
        return mode == 2 || mode == 1;
    }

    @Override
    protected boolean isLegacyEditor() {
        return false;
    }

    protected boolean isPreviewOnly() {
        return false;
    }

    @Override
    protected void initLegacyEditor() {}

    @Override
    protected String getFragmentName() {
        return "CeNoteFragment";
    }

    public boolean isStandaloneEditor() {
        return false;
    }
}
