package com.evernote.ui.note;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bq.n_2;
import bq.u_2;
import bq.v_2;
import bus.RxBus;
import capture.CaptureCallback;
import com.evernote.client.tracker.EventTracker;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.sharing.qzone.QzoneShareListener;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.SingleNoteHelper;
import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.BitmapUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.c2t.C2tFeature;
import com.obnevio.velvitra.bean.VelviTraFinishRxBean;
import com.obnevio.eldaren.R;

import java.util.List;
import java.util.concurrent.Callable;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.OnStretchListener, QzoneShareListener {

    protected static final logging.Logger log = logging.Logger.forClass(CeNoteFragment.class);
    private ConnectivityReceiver connectivityReceiver;
    protected boolean isReady;
    private AlertDialog alertDialog;
    protected boolean isFrozen = false;
    private boolean flagL = false;
    @Nullable
    private capture.LongImageCapturer imageHandler = null;
    private boolean darkModeEnabled = false;
    /**
     * The hide is skipped while the toolbar is locked. Any other pending copy is removed first, so
     * only one hide takes effect.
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

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the fragment is detached, and mActivity must not
            // be used then.
            if (!isAdded()) {
                return;
            }
            if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                // The summary menu item is refreshed on every connectivity change, including when
                // there is no active network.
                updateSummaryMenuItem();
                if (netInfo != null) {
                    netInfo.isAvailable();
                }
            }
        }
    }

    private void refreshNoteMenu() {
        SingleNoteHelper helper = noteHelper;
        if (helper != null) {
            // Column 0 is re-read only when a helper exists, but the options menu is invalidated
            // either way.
            noteColumnValue = helper.getColumnValue(0);
            onNoteColumnValueChanged();
        }
        mActivity.invalidateOptionsMenu();
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(connectivityReceiver, intentFilter);
    }

    private void showPdfNoteDialog(final String guid) {
        log.info("jdoe guid = " + guid);
        // The dialog is not cancelable, so the user must choose. "Yes" opens the PDF note and
        // finishes the current activity.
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
                        Intent intent = Global.accountManager()
                                .getCurrentAccount()
                                .getNotesHelper().getViewNoteIntent(guid, true);

                        // Fallback when the notes helper builds no intent. Only this path adds
                        // CLEAR_TOP.
                        if (intent == null) {
                            intent = new Intent();
                            intent.setAction("com.obnevio.action.VIEW_NOTE");
                            intent.setClass(getContext(), com.evernote.ui.phone.navigation.NoteActivityResolver.getNoteViewerClass());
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

    private void postHideToolbar(long delay) {
        if (isToolbarAutoHideDisabled() || isLinkedNote) {
            return;
        }
        // Removing the pending hide restarts the timer, so repeated calls keep a single hide
        // scheduled delay ms after the last one.
        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, delay);
    }

    @CheckResult
    @NonNull
    private n_2<Boolean> rebindAfterUpload(@Nullable final String oldGuid, @Nullable final String uploadedGuid) {
        if (!TextUtils.equals(oldGuid, this.getNoteGuid())) {
            return n_2.l();
        }
        return n_2.q(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final String editorGuid = getNoteGuid();
                log.info("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid + ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid);
                // The guid is checked again here because the callable runs later than the check
                // above, and the user may have opened another note in between.
                if (!TextUtils.equals(oldGuid, getNoteGuid())) {
                    return null;
                }
                if (TextUtils.equals(uploadedGuid, oldGuid)) {
                    return Boolean.FALSE;
                }
                // The modified flag is cleared before the guid switches, so the old guid is never
                // reported as modified again.
                onModifiedChanged(false);
                setNoteGuid(uploadedGuid);
                final SingleNoteHelper oldNote = noteHelper;
                final SingleNoteHelper newNote = SingleNoteHelper.create(getAccount(), com.evernote.publicinterface.NoteUris.getNotesUri(isSpaceNote(), isLinkedNote), uploadedGuid);
                // The new helper is published under noteHelperLock before the old one is closed,
                // so the field never holds a closed helper.
                synchronized (noteHelperLock) {
                    noteHelper = newNote;
                }
                if (oldNote != null) {
                    oldNote.close();
                }
                // Metadata and draft are cleared so that createDraft(false) rebuilds them for
                // uploadedGuid instead of reusing the old note's state.
                setNoteMetadata(null);
                noteDraft = null;

                try {
                    createDraft(false);
                } catch (Exception ex) {
                    log.error("saveAndSync::Create draft object", ex);
                }
                // If createDraft failed, draftResourceSource keeps its previous loader.
                if (noteDraft != null) {
                    draftResourceSource = new draft.DraftResourceLoader(draftContext, noteDraft);
                }

                return Boolean.TRUE;
            }
        }).F(oq.a_2.c());
    }

    private boolean showCommandDialog() {
        if (!isCeFeatureEnabled()) {
            return false;
        }
        new CeCommandDialog().setComposer(richTextComposer).show(mActivity.getSupportFragmentManager(), "ce_command");
        return true;
    }

    private void updateSaveAsTemplateItem(MenuItem item, template.TemplateSwitch switcher, boolean noVirtualResource) {
        boolean isDownloadable;
        try {
            // Despite its name, isDownloadable holds the template restriction. When the lookup
            // fails, the notebook is treated as unrestricted.
            isDownloadable = getAccount().getNotesHelper().isTemplateRestricted(this.getNotebookGuid());
        } catch (Exception e) {
            e.printStackTrace();
            isDownloadable = false;
        }

        // Any single failed condition hides the item, including a null switcher.
        if (switcher == null || !switcher.isAvailable(this.getNoteInfo().getNotebookType(), getAccount())
                || isDownloadable || isViewOnly() || isNoteLocked() || !richTextComposer.canSaveAsTemplate() || !switcher.isEnabled() || !noVirtualResource) {
            item.setVisible(false);
            return;
        }

        item.setVisible(true);
        item.setTitle(R.string.save_as_template);
    }

    private void requestEditing() {
        // When the space paywall is shown, editing is not requested at all.
        if (com.obnevio.paywall.dialog.SpacePaywallHelper.INSTANCE.showIfLimited(getHostActivity(), getChildFragmentManager())) {
            return;
        }

        if (isInEditMode()) {
            generateSummary();
        } else {
            // The summary is generated only once the editor reports that it is editable.
            richTextComposer.setEditable(true, new RichTextComposerCe.OnEditableListener() {
                @Override
                public void onEditable() {
                    generateSummary();
                }
            });
        }
    }

    private void updateTeamTemplateItem(MenuItem item, template.TemplateSwitch switcher, boolean noVirtualResource) {
        if (!canCreateTeamTemplate() || isNoteLocked() || !richTextComposer.canSaveAsTemplate() || !switcher.isEnabled() || !noVirtualResource) {
            item.setVisible(false);
            return;
        }

        item.setVisible(true);
        item.setTitle(R.string.save_as_template_team);
    }

    private void restoreHistoryNote(String guid, NoteVersion version) {
        log.info("####### saveHistoryNoteWithSnapShot");
        NoteHistoryRestorer restorer = NoteHistoryRestorer.INSTANCE;
        String noteGuid = getNoteGuid();
        restorer.restore(noteGuid, guid, version, new NoteHistoryRestorer.Callback() {
            @Override
            public void onSuccess() {
                log.info("###### saveHistoryNoteWithSnapShot onSuccess");
                EventTracker.track("RTE", "restore_success", "", "note_id=" + getNoteGuid() + ",user_id=" + getAccount().getUserId());
            }

            @Override
            public void onFailure() {
                log.info("###### saveHistoryNoteWithSnapShot onFailure");
                ToastUtils.makeToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateTemplateMenuItem(MenuItem item, boolean modified) {
        // Without the template feature or a context, the item is left in whatever visibility it
        // already had.
        if (!getAccount().hasTemplateFeature()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        template.TemplateSwitch switcher = component.ComponentRegistry.INSTANCE.get(getContext(), com.evernote.client.ClientComponent.class).templateSwitch();
        boolean noVirtualResource;
        // A modified note qualifies when it has no ink resource. An unmodified one qualifies when
        // it has convertible resources.
        if (modified) {
            noVirtualResource = !hasInkResource();
        } else {
            noVirtualResource = hasConvertibleResources();
        }
        if (isBusinessNote) {
            updateTeamTemplateItem(item, switcher, noVirtualResource);
        } else {
            updateSaveAsTemplateItem(item, switcher, noVirtualResource);
        }
    }

    /**
     * Second capture pass. lightBitmap comes from the first pass, and this pass supplies the dark
     * bitmap. Each path ends either in the preview or in restoring the saved view mode.
     */
    private void processLongImage(Bitmap lightBitmap, boolean darkMode, int contentHeight) {
        CaptureCallback handleCallback = new CaptureCallback() {

            // Crops only when expectHeight is below the screen height, and then recycles the
            // source. With a 2000 px screen, 1200 is cropped to 1200 and 3000 is returned whole.
            private Bitmap cropToHeight(int expectHeight, Bitmap srcBitmap) {
                int monitorHeight = NetworkUtils.getScreenHeight();
                if (expectHeight < monitorHeight) {
                    Bitmap output = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), expectHeight);
                    srcBitmap.recycle();
                    return output;
                }
                return srcBitmap;
            }

            private void saveBitmaps(final int expectHeight, Bitmap routeLightBitmap, Bitmap routeDarkBitmap, @NonNull v_2<sq.o_2<String, String>> emitter) throws Exception {
                // Clamping to the bitmap's own height keeps createBitmap within bounds. For
                // example, expect 5000 against a 4200 px bitmap gives 4200.
                int cutLightHeight = Math.min(expectHeight, routeLightBitmap.getHeight());
                int cutDarkHeight = Math.min(expectHeight, routeDarkBitmap.getHeight());
                Bitmap cutLightBitmap = cropToHeight(cutLightHeight, routeLightBitmap);
                Bitmap cutDarkBitmap = cropToHeight(cutDarkHeight, routeDarkBitmap);
                String lightPath = BitmapUtils.saveToFile(getContext(), "extra_light_image_path", cutLightBitmap).getAbsolutePath();
                String darkPath = BitmapUtils.saveToFile(getContext(), "extra_dark_image_path", cutDarkBitmap).getAbsolutePath();
                // Both bitmaps are recycled only after their files are written. The paths pair is
                // emitted once, then the stream completes.
                cutDarkBitmap.recycle();
                cutLightBitmap.recycle();

                emitter.onNext(new sq.o_2<>(lightPath, darkPath));
                emitter.onComplete();
            }

            private void openPreview(boolean expectDarkMode, int expectHeight, @NonNull sq.o_2<String, String> lightAndDarkPath) throws Exception {
                // The view mode is restored before the intent is built, so extra_dark_mode
                // reflects the restored mode.
                applyViewMode(expectDarkMode);
                Intent intent = new Intent(getContext(), LongImagePreviewActivity.class);

                intent.putExtra("extra_guid", getNoteGuid());
                intent.putExtra("extra_content_height", expectHeight);
                intent.putExtra("extra_dark_mode", com.obnevio.utils.DarkModeHelper.INSTANCE.isDarkMode());
                intent.putExtra("extra_light_image_path", lightAndDarkPath.getFirst());
                intent.putExtra("extra_dark_image_path", lightAndDarkPath.getSecond());
                startActivity(intent);
            }

            // A failed save only restores the view mode and shows no toast.
            private void onSaveFailed(boolean expectDarkMode, Throwable e) throws Exception {
                applyViewMode(expectDarkMode);
            }

            @Override
            public void onStart() {
                ((RichTextComposerCe) richTextComposer).setWebViewBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onError(int width, String collapse) {
                ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                applyViewMode(darkMode);
            }

            @Override
            public void onCaptured(Bitmap darkBitmap) {
                // Under low memory the save is skipped entirely. The mode is restored and the user
                // is told generation failed.
                if (memory.MemoryMonitor.INSTANCE.isLowMemory()) {
                    applyViewMode(darkMode);
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (darkBitmap != null) {
                    // Saving runs off the emitting thread, and the subscription is bound to this
                    // fragment's lifecycle, so the preview does not start after the fragment is
                    // gone.
                    u_2.<sq.o_2<String, String>>D(emitter -> saveBitmaps(contentHeight, lightBitmap, darkBitmap, emitter))
                            .x(lifecycle.RxLifecycleBinder.bind(CeNoteFragment.this))
                            .q1(oq.a_2.c())
                            .N0(eq.a_2.c())
                            .m1(o -> openPreview(darkMode, contentHeight, o), error -> onSaveFailed(darkMode, error));
                } else {
                    applyViewMode(darkMode);
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                }
            }
        };

        Context context = getContext();
        int width = ((RichTextComposerCe) richTextComposer).getContentHeight();
        int collapsed = richTextComposer.getContentWidth();
        imageHandler = new capture.LongImageCapturer.Builder(context, ((RichTextComposerCe) richTextComposer).webView, width, collapsed).setCallback(handleCallback).build();
        // The second pass waits 1500 ms before capture, where the first waits 500 ms.
        imageHandler.start(1500L);
    }

    /**
     * First pass of a two-pass capture. This pass renders with capture dark mode off. Its bitmap
     * goes to processLongImage as the light image, which then captures the dark one.
     */
    private void captureLongImage(int contentHeight) {
        // A height of 0 or less falls back to the composer's content height.
        contentHeight = contentHeight <= 0 ? richTextComposer.getContentHeight() : contentHeight;
        // The user's current mode is kept so that every exit path can restore it with
        // applyViewMode.
        darkModeEnabled = com.obnevio.utils.DarkModeHelper.INSTANCE.isDarkMode();
        // An effectively final copy, so the anonymous callback can use it.
        int c = contentHeight;
        CaptureCallback darkCapture = new CaptureCallback() {
            @Override
            public void onStart() {
                setCaptureDarkMode(false);
                ((RichTextComposerCe) richTextComposer).setWebViewBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onError(int width, String collapse) {
                ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                applyViewMode(darkModeEnabled);
            }

            @Override
            public void onCaptured(Bitmap darkBitmap) {
                if (darkBitmap != null) {
                    // Dark mode is switched on before the second pass starts. The parameter named
                    // darkBitmap holds the light-mode capture here.
                    setCaptureDarkMode(true);
                    processLongImage(darkBitmap, darkModeEnabled, c);
                } else {
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                    applyViewMode(darkModeEnabled);
                }
            }
        };
        Context context = getContext();
        // Despite the names, width holds the content height and collapsed holds the content width.
        // The Builder receives them in that order.
        int width = ((RichTextComposerCe) richTextComposer).getContentHeight();
        int collapsed = richTextComposer.getContentWidth();
        imageHandler = new capture.LongImageCapturer.Builder(context, ((RichTextComposerCe) richTextComposer).webView, width, collapsed).setCallback(darkCapture).build();
        imageHandler.start(500L);
    }

    private void enableEditableAfterDelay() {
        // Applies only to NewNoteActivity with edit mode supported and flagL set. After 100 ms the
        // editor is made editable and then focused.
        if (this.getHostActivity() instanceof NewNoteActivity && screen.ScreenHelper.INSTANCE.isEditModeSupported(mActivity) && flagL) {
            richTextComposer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RichTextComposerCe) richTextComposer).setEditable(true, new RichTextComposerCe.OnEditableListener() {
                        @Override
                        public void onEditable() {
                            ((RichTextComposerCe) richTextComposer).focusEditor();
                        }
                    });
                }
            }, 100L);
        }
    }

    private void updateMaterialMenuState() {
        if (materialMenuView != null) {
            com.balysv.materialmenu.a_2.e_2 state = getNavigationIconState();
            materialMenuView.C(state);
        }
    }

    /**
     * A note counts as editable only when it is not read-only and isSaveAndContinueEnabled2 is
     * false.
     */
    private boolean isEditableNote() {
        return !Global.accountManager()
                .getCurrentAccount()
                .getNotesHelper()
                .isReadOnly(getNoteGuid(), false)
                && !isSaveAndContinueEnabled2();
    }

    private void setUserEditingState(boolean editing, boolean keyboardFolded, boolean isSettingsChanged) {
        isFrozen = editing;
        log.info("setIsUserEditing(): " + editing + "/" + keyboardFolded + "/" + isSettingsChanged);

        if (materialMenuView != null) {
            // Menu and toolbar updates must run on the main thread, so off-thread callers post
            // them to mHandler.
            if (NetworkUtils.isMainThread()) {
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
            if (NetworkUtils.isMainThread()) {
                ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity).isFullScreenMode());
                applyToolbarStyle(getToolbar());
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted runnable runs later, so it stops if the fragment has exited
                        // by then.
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
            updateEditSkittleAppearance2();
        }
    }

    /**
     * Returns false when the feature is off, for space notes, and when the owner lookup throws.
     * Co-space notes compare the space role instead.
     */
    private boolean isOwnerOfNote() {
        if (!C2tFeature.isEnabled()) {
            return false;
        }
        if (isSpaceNote()) {
            return false;
        }
        if (noteState.isVelviTraNote) {
            return getSpaceRole() == space.SpaceRole.OWNER.getRole();
        }
        try {
            return Global.accountManager()
                    .getCurrentAccount()
                    .getNotesHelper()
                    .isOwner(getNoteGuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setKeyListeners() {
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Matching shortcuts are consumed. The same listener serves both the body and the
                // title.
                if (shouldHandleKeyShortcut(keyCode, event)) {
                    updateSearchState();
                    return true;
                }
                return false;
            }
        };
        richTextComposer.setOnKeyListener(keyListener);
        titleView.setOnKeyListener(keyListener);
    }

    /**
     * Shown only for space notebooks where the current role is MANAGER_CONTENT and some
     * restriction flag is set.
     */
    private void showSpaceQuotaToast() {
        com.evernote.ui.helper.NotesHelper notesHelper = Global.defaultAccount().getNotesHelper();
        if (notesHelper.isInSpace(getNotebookGuid())) {
            rolequery.NoteRoleRepository operator = new rolequery.NoteRoleRepository();
            int role = operator.queryRole(getNoteGuid()).c();
            if (role == space.SpaceRole.MANAGER_CONTENT.getRole()) {
                int statusFlag = notesHelper.getRestrictionFlags(getNotebookGuid(), false);
                boolean isReadOnly = restriction.RestrictionFlags.hasRestriction(statusFlag);
                if (isReadOnly || (statusFlag != 0)) {
                    boolean isQuotaLimit = restriction.RestrictionFlags.isNoteSizeLimited(statusFlag);
                    // An upload limit counts as a quota limit, just as a note size limit does.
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
                    // When none or more than one of the three conditions hold, the combined
                    // message is used.
                    if (TextUtils.isEmpty(message)) {
                        message = getContext().getString(R.string.space_paywall_note_ce_multi);
                    }
                    ToastUtils.showToast(message);
                }
            }
        }
    }

    /**
     * Returns false for a missing loader, an empty list, or a failed listing. Returns true on the
     * first ink resource found.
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

    private void refreshOnUiThread(final int matchedCount) {
        // Does nothing when the fragment has no activity. The dialog itself is shown on the UI
        // thread.
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).runOnUiThread(() -> showConvertFailedDialog(matchedCount));
        }
    }

    private void applyLayoutMode() {
        if (isReady){
            shareNoteWithAttachments();
        } else {
            showUnpublishDialog();
        }
    }

    private void showNoAccessDialog() {
        // The dialog is built once and reused. The isShowing check keeps repeated calls from
        // stacking it.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(R.string.space_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Co-space listeners are notified before the host activity finishes.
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
}
