package com.evernote.ui.note;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import analytics.NoteParam;
import appconfig.AppConfig;
import applog.AppLogger;
import com.evernote.AppPrefs;
import com.evernote.client.tracker.EventTracker;
import com.evernote.help.TimedValue;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.sharing.qzone.QzoneShareListener;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.FeatureSet;
import com.evernote.util.Global;
import com.evernote.util.MenuUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.note.composer.richtext.ce.event.ConvertResult;
import com.obnevio.supernote.note.SuperNoteFragment;

import velvitra.VelviTraRole;
import cospacerepo.VelviTraRepository;
import decryption.DecryptionCache;
import fullscreen.FullScreenState;
import limits.NotebookRestrictions;
import notefetch.FetchResult;
import notefetch.NoteFetcher;
import notesave.NoteSaver;
import rxui.UiSchedulers;
import rxworkers.BackgroundSchedulers;
import sharefeature.ShareFeature;
import tuples.Tuple2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Note fragment backed by the CE rich-text composer. It overrides menu preparation, right-drawer
 * menu state, auto refresh, refresh from the server, drag-and-drop attaching and the handling of
 * RTE conversion results.
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.OnStretchListener, QzoneShareListener {

    protected static final AppLogger log = AppLogger.create(CeNoteFragment.class);
    protected boolean isReady;
    /**
     * Once set, isEditingDisabled reports true whatever the note permissions are.
     */
    protected boolean exitRequested = false;
    /**
     * Updated with every title change before the superclass handles that change.
     */
    public DecryptionCache decryptionCache = new DecryptionCache();
    private MenuItem summaryMenuItem;
    View undoButton;
    View redoButton;

    @Override
    protected void runWithDefaultCallback(boolean showProgress, boolean success, NoteSaver.Listener callback) {
        // The default completion callback is added only when the caller passed null and the run
        // succeeded. A failed run with a null callback still passes null to the superclass.
        super.runWithDefaultCallback(showProgress, success, callback == null && success ? new DefaultCompletionCallback() : callback);
    }

    public Map<NoteParam, String> getNoteParams() {
        // The map holds only the note GUID. The double-brace form makes an anonymous HashMap
        // subclass, and that subclass keeps a reference to this fragment.
        final Map<NoteParam, String> map = new HashMap<NoteParam, String>() {
            {
                put(NoteParam.NOTE_ID, getNoteGuid());
            }
        };

        return map;
    }

    @Override
    protected Dialog buildProgressDialog() {
        return buildNoteLockDialog(3378);
    }

    @Override
    protected long getAttachmentSize() {
        // The composer's own count is used only after the CE editor has loaded. Before that, the
        // superclass figure is returned.
        if (composer != null && ((RichTextComposerCe) composer).isCeLoaded()) {
            log.debug("USE*** richtextcomposer attachment size " + composer.getAttachmentSize());
            return composer.getAttachmentSize();
        } else {
            log.debug("USE*** newnotefragment attachment size " + super.getAttachmentSize());
            return super.getAttachmentSize();
        }
    }

    @Override
    public boolean isEditingDisabled() {
        // Editing is disabled if any one of these holds: permissions deny editing, the note state
        // is read-only, the fragment is deferred or exiting, the note is in the trash, the user is
        // a read-only co-space member, or viewer mode is on.
        return !getNotePermissions().allowsEditing(false, getAccount().info().getServiceLevel()) || noteState.readOnly || deferred || exitRequested || isInTrash() ||
                getVelviTraRole() == VelviTraRole.MEMBER_READ.getRole() || isViewerMode();
    }

    protected void submitDraft(String title, ArrayList<DraftResource> draft, JSONObject customConfig, NoteVersion oldSnapshot) {
        // Captured so the lambdas below call back into this fragment. restoreVersion runs on the
        // IO scheduler and its completion is observed on the main thread. Errors raised inside the
        // stream go to logRecoveryError. An exception thrown while building the chain is caught
        // and ignored.
        CeNoteFragment self = CeNoteFragment.this;
        try {
            ((RichTextComposerCe) composer).restoreVersion(customConfig, aResult -> self.recoverNoteFromSnapshot(oldSnapshot, aResult)).subscribeOn(BackgroundSchedulers.io()).observeOn(UiSchedulers.mainThread()).doOnError(throwable -> logRecoveryError(throwable)).subscribe(() -> self.onRecoverySuccess());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onTitleChanged(String title){
        decryptionCache.update(title);
        super.onTitleChanged(title);
    }

    @Override
    protected long getRteResourceSize() {
        if (composer != null && ((RichTextComposerCe) composer).isCeLoaded()) {
            return composer.getResourceSize();
        } else {
            return super.getRteResourceSize();
        }
    }

    @Override
    protected boolean shouldInterceptKey(int keyCode) {
        // These three codes are intercepted in addition to whatever the superclass intercepts.
        return keyCode == 118 || keyCode == 5 || keyCode == 4 || super.shouldInterceptKey(keyCode);
    }

    @Override
    public void clearFocusAndActiveThreads(List<String> list) {
        log.warn("【CeNoteFragment】【clearFocusAndActiveThreads】Not implement!");
    }

    protected Drawable getSendIcon() {
        if (isReady) {
            return getResources().getDrawable(R.drawable.redesign_vd_note_send_published, null);
        } else {
            // DrawableCompat.wrap lets the tint apply on all API levels. The tint is gray for
            // notes in the trash and green otherwise.
            Drawable icon = DrawableCompat.wrap(appContext.getResources().getDrawable(R.drawable.redesign_vd_note_send, null));
            DrawableCompat.setTint(icon, isInTrash() ? appContext.getResources().getColor(R.color.icon_color_gray) : appContext.getResources().getColor(R.color.icon_color_green));
            return icon;
        }
    }

    @Override
    protected void onPrepareItemMenu(Menu menu, MenuItem item) {
        // This is false when the helper is missing, when the first source URL is null, or when
        // that URL does not match the web URL pattern.
        final boolean hasUrl = noteHelper != null && noteHelper.getSourceUrl(0) != null && Patterns.WEB_URL.matcher(noteHelper.getSourceUrl(0)).matches();
        boolean saved = isNoteSaved();

        switch (item.getItemId()) {
            case R.id.add_attachment_to_material:
            case R.id.export_res:
                item.setVisible(composer.getAttachmentCount() > 0 && !Global.features().isAttachmentExportHidden() && !isInTrash());
                break;
            case R.id.slideshow:
                item.setVisible(composer.getImageCount() > 0 && !isInTrash());
                item.setEnabled(slideshowEnabled);
                break;
            case R.id.note_permissions:
            case R.id.share:
                item.setVisible(!isInTrash());
                // The superclass is asked to refine the item only when the note is not in the
                // trash. Otherwise the item just stays hidden.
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
                    // This flag skips the superclass's enablement rules entirely.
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
                    // If the ownership lookup throws, isNoteOwner stays false and the item is
                    // hidden.
                    try {
                        ownerType = getAccount().noteOwnership().getOwnerType(getGuid());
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
                // No break here, so duplicate is enabled and then shares the visibility rule of
                // copy_note_link.
                item.setEnabled(true);
            case R.id.copy_note_link:
                item.setVisible(!isInTrash() && saved);
                break;
            case R.id.create_summary:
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
                item.setVisible(item.isVisible() && isDeviceSupported());
                break;
            case R.id.expunge_note:
                if (isInTrash()) {
                    if (linked) {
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
                    checkNoteHasText(item);
                }
                break;
            case R.id.fit_to_screen:
                item.setVisible(false);
                break;
            case R.id.full_screen: {
                item.setVisible(mActivity instanceof TabletMainActivity && !((TabletMainActivity) mActivity).isFullScreenMode());
                item.setVisible(mActivity instanceof MainActivity && !FullScreenState.INSTANCE.isFullScreen(mActivity));
                break;
            }
            case R.id.full_screen_off: {
                item.setVisible(mActivity instanceof TabletMainActivity && ((TabletMainActivity) mActivity).isFullScreenMode());
                item.setVisible(mActivity instanceof MainActivity && FullScreenState.INSTANCE.isFullScreen(mActivity));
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
                // A missing CO_SPACE_ROLE extra defaults to OWNER, which leaves the item enabled.
                if (getHostActivity() != null) {
                    item.setEnabled(getHostActivity().getIntent().getIntExtra(
                            "CO_SPACE_ROLE", VelviTraRole.OWNER.getRole())
                            == VelviTraRole.OWNER.getRole());
                }
                // For co-space notes the member role is read synchronously: blockingGet waits for
                // the result. Any role other than OWNER disables the item, even if the intent
                // extra said OWNER.
                if ((Boolean) new VelviTraRepository().isVelviTraNote(getGuid()).firstOrDefault(Boolean.FALSE)) {
                    Tuple2<Integer, String> pairRole = (Tuple2) new VelviTraRepository().getMemberRole(getGuid(), String.valueOf(getAccount().getUserId())).blockingGet();
                    if (pairRole != null && pairRole.component1() != null && pairRole.component1().intValue() != VelviTraRole.OWNER.getRole()) {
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
                item.setVisible(Global.features().isEnabled(FeatureSet.Feature.IN_NOTE_SEARCH, getAccount()) && !isInTrash());
                break;
            case R.id.export_note_to_et:
                item.setVisible(isOwnerOfNote());
                // Enablement is evaluated only when the item is visible.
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
                // The remote config flag defaults to true when it is absent.
                item.setVisible(isRteNote() && AppConfig.getInstance().getBoolean("rte_show_repair_menu", Boolean.TRUE).booleanValue());
                break;
            case R.id.note_view_send: {
                item.setEnabled(true);
                // Send is always enabled but is hidden while the note is in edit mode.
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

    @NonNull
    ArrayList<RightDrawerCeMenuActivity.MenuItemState> buildRightDrawerMenuItems() {
        // One state is built per options menu item, in the same order as the menu.
        final List<MenuItem> itemList = MenuUtils.getItems(this.optionsMenu);
        final ArrayList<RightDrawerCeMenuActivity.MenuItemState> stateList = new ArrayList<>(itemList.size());
        for (MenuItem item : itemList) {
            final RightDrawerCeMenuActivity.MenuItemState state = new RightDrawerCeMenuActivity.MenuItemState(item);
            switch (item.getItemId()) {
                case R.id.context:
                case R.id.goto_note_version_list:
                case R.id.convert_note_to_pdf:
                case R.id.export_res:
                case R.id.note_stats: {
                    // In view-only mode, an item that is enabled is still disabled while the note
                    // is in the trash.
                    if (isViewOnly()) {
                        state.enabled = item.isEnabled() && !isInTrash();
                    } else {
                        state.enabled = item.isEnabled();
                    }
                    break;
                }
                case R.id.create_template:
                    state.labelOverride = item.getTitle().toString();
                // The label is taken from the title prepared in onPrepareItemMenu, which may
                // change it for summaries.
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
                    // Visibility follows canEdit, not the menu item's own visibility.
                    state.visible = canEdit();
                    break;
                case R.id.note_view_work_chat:
                    // The drawer shows this entry only when the menu item itself is hidden,
                    // enabled and not in the trash.
                    state.visible = !item.isVisible() && item.isEnabled() && !isInTrash();
                    if (getHostActivity() != null) {
                        // A missing role extra defaults to OWNER. Only a read-only member gets a
                        // disabled entry.
                        state.enabled = getHostActivity().getIntent().getIntExtra(
                                "CO_SPACE_ROLE", VelviTraRole.OWNER.getRole())
                                != VelviTraRole.MEMBER_READ.getRole();
                    }
                    break;
                case R.id.delete:
                    if (getHostActivity() != null) {
                        state.enabled = getHostActivity().getIntent().getIntExtra(
                                "CO_SPACE_ROLE", VelviTraRole.OWNER.getRole())
                                != VelviTraRole.MEMBER_READ.getRole();
                    }
            }

            stateList.add(state);
        }

        return stateList;
    }

    protected void clearRteCache() {
        try {
            String rteDir = getAccount().fileStore().getRteCacheDir(getNoteGuid(), isLinkedNote(), false);
            File rteDirFile = new File(rteDir);
            // Proceed only when the path exists and is a directory.
            if (!(!rteDirFile.exists() || !rteDirFile.isDirectory())) {

                File[] rteDirFiles = rteDirFile.listFiles();
                // listFiles returns null on an I/O error. In that case nothing is deleted and the
                // note is not reloaded.
                if (rteDirFiles == null) {
                    return;
                }
                // Only the direct entries are deleted, and failed deletes are not checked. The
                // reload still runs after the loop.
                for (File file : rteDirFiles) {
                    file.delete();
                }
                reloadNote("Force refresh rte note.", true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerReceiverActions(@NonNull IntentFilter action) {
        // The superclass actions are kept. These note, sync and resource broadcasts are added on
        // top.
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

    @Override
    protected boolean shouldHandleMenuKey(int keyCode) {
        return keyCode != R.id.undo_btn && keyCode != R.id.redo_btn && super.shouldHandleMenuKey(keyCode);
    }

    protected boolean manualRteConversion = false;

    // Holds TRUE while an auto refresh is scheduled; resets itself after the timeout
    private TimedValue<Boolean> autoRefreshGate = new TimedValue<Boolean>(3000L) {
        @Override
        protected synchronized void onTimeout() {
            set(Boolean.FALSE);
        }
    };

    public void scheduleAutoRefresh() {
        // TRUE means a refresh was scheduled within the last 3000 ms. The gate resets itself to
        // FALSE on timeout, so repeated calls inside that window do nothing.
        if (autoRefreshGate.get()) {
            return;
        }

        // Any pending save is cancelled before the busy check. A busy editor or a closing fragment
        // therefore still loses its pending save.
        cancelDelayedSave();
        if (editorState.isBusy() || isClosing) {
            return;
        }
        // 300000 ms is 5 minutes. The gate is set only after posting, so a call rejected as busy
        // or closing leaves the gate open for the next call.
        mHandler.postDelayed(autoSaveRunnable, 300000L);
        autoRefreshGate.set(Boolean.TRUE);
    }

    @Override
    protected void refreshNoteFromServer() {
        try {
            EventTracker.trackEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(3408);
            // Any earlier pending timeout is removed so it cannot fire during this fetch.
            mHandler.removeCallbacks(refreshTimeoutRunnable);
            getAccount().noteFetcher().fetchNote(getNoteGuid(), linked, linkedNotebookGuid, linkedRestrictions, businessNote,
                    new NoteFetcher.Callback() {

                        @Override
                        public void onFetched(FetchResult result) {
                            // The result is handled first. The dialog is removed, the refresh is
                            // ended and the editor is resumed only after that.
                            fetchResultHandler.handle(result);
                            betterRemoveDialog(3379);
                            endRefresh();
                            onEditorResumed();
                        }
                    });
        } catch (Throwable th) {
            endRefresh();
            mHandler.removeCallbacks(refreshTimeoutRunnable);
            ToastUtils.showWithDuration(R.string.operation_failed, 1);
            log.error("refreshNoteFromServer() exception:", th);
        }
    }

    @Override
    protected void flushComposer() {
        if (composer != null) {
            ((RichTextComposerCe) composer).flush();
        }
    }

    private boolean deferred = false;

    protected boolean handleDragAndDropUri(String type, String displayName, Uri uri) {
        AppLogger log = CeNoteFragment.log;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("handleDragAndDropUri():: attempting to attach ");
        sb2.append(uri);
        log.debug(sb2.toString());
        String mimeType = type;
        // For a URI list, the given type describes the list, not the file. The content resolver is
        // asked for the real MIME type, which can be null.
        if ("text/uri-list".equals(type)) {
            mimeType = mActivity.getContentResolver().getType(uri);
        }
        // Unsupported attachments are not attached, and false is returned so the caller can handle
        // the drop.
        final boolean success = isSupportedAttachment(uri, mimeType);
        if (success) {
            attachFile(uri, 0, displayName, mimeType, -1L);
            log.debug("mDragListener.onDropEvent():: attach success.");
            return true;
        }
        return false;
    }

    public void onConvertRteResult(ConvertResult result) {
        switch (result) {
            // On success the note is fetched again, and the fresh result goes to
            // onConvertToRteSuccess.
            case SUCCESS:
                getAccount().noteFetcher().fetchNote(getNoteGuid(), linked, linkedNotebookGuid, linkedRestrictions, businessNote,
                        new NoteFetcher.Callback() {

                            @Override
                            public void onFetched(FetchResult fetchResult) {
                                onConvertToRteSuccess(fetchResult);
                            }
                        });
                break;
            default:
                dismissProgressDialog();
                // Automatic conversion failures mark RTE as started and show a toast. Manual
                // failures refresh on the UI thread with the same message. The two cases log
                // different event names.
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
}
