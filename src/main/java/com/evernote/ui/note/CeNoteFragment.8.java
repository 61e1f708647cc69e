package com.evernote.ui.note;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import account.ServiceLevel;
import callbacks.ResultCallback;
import crypto.ContentDecryptor;
import diagnostics.Breadcrumbs;
import dialogs.NoteVersionDialog;
import logging.Logger;
import notebook.LinkedNotebookInfo;
import observers.SimpleObserver;
import roles.CoSpaceRole;
import save.SaveError;
import sync.SaveSyncHelper;

import com.evernote.Evernote;
import com.evernote.client.LinkedNotebooks;
import com.evernote.note.composer.richtext.FindController;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.sharing.qzone.QzoneShareListener;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.KeyboardHelper;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.MenuUtils;
import com.evernote.util.StackUtils;
import com.evernote.util.ToastUtils;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.StretchListener, QzoneShareListener {

    private class ConnectivityReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast can arrive after the fragment is detached, when mActivity can no
            // longer be used.
            if (!isAdded())
                return;

            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {
                ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService("connectivity");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // The summary item is refreshed on every connectivity change, whatever the network
                // state.
                updateSummaryMenuItem();
                if ((networkInfo != null) && (networkInfo.isAvailable()))
                    return;
            }
        }
    }

    private class DefaultCompletionCallback extends SaveSyncHelper.Listener
    {
        private Runnable completionAction;
        private ProgressDialog progressDialog;
        private boolean syncPending;
        private boolean cancelled = false;

        public DefaultCompletionCallback()
        {
            super(Evernote.getEvernoteApplicationContext(), CeNoteFragment.this.getNoteAccount());
        }

        @Override
        public void onSaveFinished()
        {
            log.debug("saveAndSync::onSaveFinished");
            noteSaved = true;
            // With a sync pending, finishing the save is not enough; onSyncFinished or
            // onGuidChanged runs the completion action once the sync is done. onBgSyncAborted only
            // dismisses the dialog, so the action never runs then.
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
        public void onSaveAborted(SaveError error)
        {
            log.debug("saveAndSync::onSaveAborted");
            dismissProgress();
            // With no error object, a generic not-saved message is shown.
            if (error == null)
                ToastUtils.showMessage(com.obnevio.eldaren.R.string.not_saved_note_editor_message);
            else
                ToastUtils.showText(error.message);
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
            // finishAndRun waits until the rebind from the old guid to the new one has emitted, so
            // the completion action sees the fragment bound to the new guid. The modified flag and
            // the menu are reset only if a note is still shown.
            CeNoteFragment.this.rebindAfterUpload(oldGuid, newGuid).x(eq.a_2.c()).B(new gq.g_2()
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
            // Any failure while dismissing is logged and swallowed, so the completion action after
            // it still runs.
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
            // Cancelling skips the action, but the dialog is still dismissed.
            if ((!cancelled) && (completionAction != null))
                completionAction.run();
        }

        public void markCancelled()
        {
            cancelled = true;
        }

        /**
         * Must be called before the save reports back; without it the callbacks only dismiss a
         * dialog.
         */
        public void setCompletion(Runnable action, boolean pendingSync, ProgressDialog dialog)
        {
            completionAction = action;
            syncPending = pendingSync;
            progressDialog = dialog;
        }
    }

    public interface Callback
    {
        void onComplete();
    }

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
         * The bundle is null on first creation, and the values then start empty and zero. The
         * listener is set on the composer here, so the composer must exist before this control is
         * built.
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

            ((RichTextComposerCe) composer).setFindListener(findListener);
        }

        public void bindMenu(Menu m)
        {
            this.optionsMenu = m;
            MenuItem item = m.findItem(com.obnevio.eldaren.R.id.search_in_note);
            if (item == null)
                return;

            bindFindItem(item);

            // The menu is rebuilt on expand and collapse. This puts the find-only layout back
            // whenever find is still active.
            if (findInNoteActive)
                showFindItem(m, item);
        }

        public void afterTextChanged(Editable s)
        {
            String t = s.toString();
            // The search runs only when the text really differs from the last query, so setting
            // the same value again does no work.
            if (this.searchText.equals(t))
                return;

            search(t);
        }

        protected void bindFindItem(MenuItem item)
        {
            // Binding the same item again is a no-op, so listeners are not attached twice.
            if (this.findMenuItem == item)
                return;

            this.findMenuItem = item;
            this.actionView = item.getActionView();
            this.countView = ((TextView) this.actionView.findViewById(com.obnevio.eldaren.R.id.find_count));
            // Restores the count after recreation, but only when the saved state had matches.
            if (this.totalMatches > 0)
                updateCount(this.currentWordIndex, this.totalMatches);

            this.searchBox = ((EditText) this.actionView.findViewById(com.obnevio.eldaren.R.id.note_search_text_box));
            // The listener is detached while the saved query is written back, so restoring the box
            // never starts a search. It is attached again right after.
            this.searchBox.removeTextChangedListener(this);
            this.searchBox.setText(this.searchText);
            this.searchBox.addTextChangedListener(this);
            this.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // 5 is EditorInfo.IME_ACTION_NEXT: the keyboard's next key moves to the
                    // following match.
                    if (actionId == 5)
                    {
                        ((RichTextComposerCe) composer).findNext(true);
                        return true;
                    }
                    return false;
                }
            });
            // The up id comes from the AppCompat resources, while down and x are the app's own
            // ids.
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

        /**
         * These keys must match the ones the constructor reads back.
         */
        public void saveState(Bundle b)
        {
            b.putString(SI_FIND_IN_NOTE_SEARCH, this.searchText);
            b.putInt(SI_CURRENT_WORD_INDEX, this.currentWordIndex);
            b.putInt(SI_TOTAL_MATCHING_TERMS, this.totalMatches);
        }

        protected void search(String t)
        {
            this.searchText = t;
            // An empty query clears the highlights and the count instead of asking the composer to
            // find an empty string.
            if (t.isEmpty())
            {
                ((RichTextComposerCe) composer).clearFind();
                updateCount(0, 0);
                return;
            }
            ((RichTextComposerCe) composer).find(this.searchText);
        }

        public void markPendingReveal()
        {
            this.pendingReveal = true;
        }

        protected void postRefresh()
        {
            // Posted so the title updates after the current menu callback returns.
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
            // Every other menu item is hidden, so only the find field shows while find is active.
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
            // An item that is already expanded is left as is, and the other menu items are not
            // hidden again.
            if (item.isActionViewExpanded())
                return;

            item.expandActionView();
            showFindItem(this.optionsMenu, item);
        }

        public void updateCount(int active, int total)
        {
            // With no query, any late result from the composer is forced to zero, so a cleared
            // search never shows a stale count.
            if ((this.searchText == null) || (this.searchText.isEmpty()))
            {
                active = 0;
                total = 0;
            }

            this.totalMatches = total;
            this.currentWordIndex = active;
            if ((this.currentWordIndex >= 0) && (this.totalMatches > 0))
            {
                // activeMatch is zero-based. Active 2 with total 5 shows "3 / 5". A negative index
                // or a zero total shows nothing.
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
                    KeyboardUtils.hideKeyboard(mActivity);
                    ((RichTextComposerCe) composer).findNext(false);
                    break;
                case com.obnevio.eldaren.R.id.down:
                    KeyboardUtils.hideKeyboard(mActivity);
                    ((RichTextComposerCe) composer).findNext(true);
                    break;
                case com.obnevio.eldaren.R.id.x:
                    // Clearing the box fires afterTextChanged, which searches for "" and so clears
                    // the highlights. The count is then zeroed directly.
                    this.searchBox.setText("");
                    updateCount(0, 0);
                    break;
            }
        }

        public boolean onMenuItemActionCollapse(MenuItem item)
        {
            log.debug("FindInNoteControl -- onMenuItemActionCollapse");
            // Returning true lets the item collapse. Only the highlights are cleared; searchText
            // and the count fields are kept for the next expand.
            findInNoteActive = false;
            ((RichTextComposerCe) composer).clearFind();
            postRefresh();
            updateEditSkittleAppearance2();
            MenuUtils.refreshMenu(mActivity, CeNoteFragment.this);
            KeyboardUtils.hideKeyboard(mActivity);
            return true;
        }

        public boolean onMenuItemActionExpand(MenuItem item)
        {
            log.debug("FindInNoteControl -- onMenuItemActionExpand");
            findInNoteActive = true;

            updateEditSkittleAppearance2();
            MenuUtils.refreshMenu(mActivity, CeNoteFragment.this);

            // Collapsing clears the highlights but keeps searchText, so expanding runs the same
            // query again to bring them back.
            if (!TextUtils.isEmpty(this.searchText))
                search(this.searchText);

            // Only startFind sets pendingReveal, so restartFind expands without taking the
            // keyboard. The listener waits until the box is attached, blurs the editor so it does
            // not keep the keyboard, then after 200 ms shows the keyboard and selects all. Typing
            // then replaces the old query.
            if (this.pendingReveal)
            {
                this.searchBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
                {
                    public void onViewAttachedToWindow(View v)
                    {
                        ((RichTextComposerCe) composer).blurEditor();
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

    @Override
    protected boolean handleMenuItem2(MenuItem item)
    {
        switch (item.getItemId())
        {
            case com.obnevio.eldaren.R.id.redo_btn:
            case com.obnevio.eldaren.R.id.undo_btn:
                // This only refreshes the button states; the undo or redo itself is left to the
                // superclass.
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
                this.composer.crashWebView();
                return true;

            case com.obnevio.eldaren.R.id.create_summary:
                prepareSummary();
                createSummary();
                return true;

            case com.obnevio.eldaren.R.id.create_template:
            {
                // BASIC and PLUS accounts get the upsell instead of a conversion. The
                // convert_to_template event is tracked on both paths.
                if ((getAccount().getServiceLevel() == ServiceLevel.BASIC) || (getAccount().getServiceLevel() == ServiceLevel.PLUS))
                {
                    com.evernote.client.tracker.Analytics.trackEvent("templates", "show_upsell_message", "create_custom_template");
                    showTemplateUpgradeDialog();
                }
                else
                {
                    this.composer.convertToTemplate();
                }
                com.evernote.client.tracker.Analytics.trackEventWithValue("templates", "convert_to_template", "option", 0L);
            }
            return true;

            case com.obnevio.eldaren.R.id.delete:
                // Delete goes through a save with a processing dialog; what happens next is up to
                // SaveCallback.
                saveNoteWithDialog(false, null, new SaveCallback(), com.obnevio.eldaren.R.string.processing);
                return true;

            case com.obnevio.eldaren.R.id.discard:
                confirmDiscard(new ResultCallback<Boolean>()
                {
                    public void accept(Boolean canDiscard)
                    {
                        // The dialog is shown only while the fragment is still attached, since the
                        // answer can come back later.
                        if ((canDiscard == true) && (isAttachedToActivity()))
                            showDialog(3384);
                    }
                });
                return true;

            case com.obnevio.eldaren.R.id.duplicate:
            {
                com.evernote.client.tracker.Analytics.trackEventWithValue("internal_android_context", getTrackingContext(), "duplicateNote", 0L);
                final Intent intent = new Intent();
                intent.setClass(this.mActivity, NotebookPickerActivity.class);
                boolean showSpaceFilters = false;
                // For a linked note, the current notebook is preselected only if that notebook is
                // writable. When the field is not set, the notebook is looked up by its linked id.
                // Notes in the user's own notebooks are always preselected.
                if (isLinked)
                {
                    int type = noteHelper.getLinkedId(0);
                    LinkedNotebookInfo notebook = linkedNotebook;
                    if (notebook == null) {
                        notebook = LinkedNotebooks.get(type);
                    }
                    showSpaceFilters = notebook != null && LinkedNotebooks.isWritable(notebook);
                } else {
                    showSpaceFilters = true;
                }

                if (showSpaceFilters) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true);
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteHelper.Companion
                        .getRoleAndSpaceId(getNoteGuid()).a(new SimpleObserver<sq.o_2<Integer, String>>() {
                    @Override
                    public void onNext(sq.o_2<Integer, String> pair) {
                        // If the note has no co-space role, the picker opens with only the base
                        // extras. Both paths use request code 4.
                        if (pair == null) {
                            launchForResult(intent, 4);
                            return;
                        }
                        CoSpaceRole role = CoSpaceRole.valueOf(pair.getFirst().intValue());
                        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", pair.getSecond());
                        // Content managers may pick only co-spaces. ROLE_NONE, OWNER, MANAGER and
                        // MANAGER_CONTENT see the manager space; the two manager roles are also
                        // limited to the current co-space. Other roles get neither extra.
                        if (role == CoSpaceRole.MANAGER_CONTENT) {
                            intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true);
                        }
                        if (role == CoSpaceRole.ROLE_NONE
                                || role == CoSpaceRole.OWNER
                                || role == CoSpaceRole.MANAGER
                                || role == CoSpaceRole.MANAGER_CONTENT) {
                            intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                            if (role == CoSpaceRole.MANAGER || role == CoSpaceRole.MANAGER_CONTENT) {
                                intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                                intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                            }
                        }
                        intent.putExtra("EXTRA_SPACE_DISABLE", false);
                        launchForResult(intent, 4);
                    }
                });
            }
            return true;

            case com.obnevio.eldaren.R.id.export_note_to_et:
            {
                com.obnevio.c2t.ExportTracker.track(noteState.isSpace ? "space_note_menu" : "note_menu", "click_export_note");
                // The mode is 2 for space notes and 1 otherwise, in step with the tracking label
                // above.
                com.obnevio.c2t.NoteExporter.Companion.export(getHostActivity(), (noteState.isSpace) ? 2 : 1, getNoteAccount());
            }
            return true;

            case com.obnevio.eldaren.R.id.fit_to_screen:
                if (this.composer.isFitToScreen())
                    this.composer.disableFitToScreen();
                else
                    this.composer.enableFitToScreen();

                return true;

            case com.obnevio.eldaren.R.id.fix_rte_note:
                clearRteCache();
                return true;

            case com.obnevio.eldaren.R.id.format_btn:
                // When neither the keyboard nor the formatting bar is showing, the editor is
                // focused and the keyboard raised first. The item still goes to the superclass.
                if ((this.composer != null) && (this.mActivity != null) && (!((EvernoteFragmentActivity) this.mActivity).isSoftKeyboardVisible()) && (!this.composer.isFormattingVisible()))
                {
                    this.composer.requestEditorFocus();
                    this.composer.showKeyboard();
                }
                return super.handleMenuItem2(item);
            case com.obnevio.eldaren.R.id.full_screen:
                if ((this.mActivity instanceof TabletMainActivity))
                    ((TabletMainActivity) this.mActivity).setFullScreenMode(true);
                return true;

            case com.obnevio.eldaren.R.id.full_screen_off:
                if ((this.mActivity instanceof TabletMainActivity))
                {
                    KeyboardUtils.hideKeyboard(this.mActivity);
                    if (this.titleView.hasFocus())
                        this.titleView.clearFocus();

                    // A pending note goes back to view mode. An editing composer leaves edit mode,
                    // and a viewing one reloads its view.
                    if (isPending())
                    {
                        log.debug("handleMenuItem(): Full screen off, Setting note back to view mode");
                        if (this.composer.isEditing())
                            this.composer.setEditing(false);
                        else
                            this.composer.reloadViewMode();

                        this.editMode = false;
                        setUserEditingState(false, false, true);
                    }

                    if (this.composer != null)
                    {
                        ((RichTextComposerCe) this.composer).setSelection(null);
                        this.composer.setShowKeyboardOnResume(false);
                    }

                    ((TabletMainActivity) this.mActivity).setFullScreenMode(false);
                }
                return true;

            case com.obnevio.eldaren.R.id.goto_note_version_list:
                boolean isSupport = getAccount().getInfo().isNoteHistoryEnabled();

                log.debug("###### goto_note_version_list ==" + isSupport);

                // Accounts with note history get the history list; others get the version dialog.
                // The click is tracked either way.
                if (isSupport) {
                    bq.u_2.D(emitter -> emitTrue(emitter))
                            .q1(oq.a_2.c())
                            .N0(eq.a_2.c())
                            .a(new SimpleObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    HistoryListActivity.Companion.start(getHostActivity(), getNoteGuid());
                                }
                            });
                } else {
                    new NoteVersionDialog(getContext(), getNoteGuid(), getAccount()).show();
                }
                com.evernote.client.tracker.Analytics.trackEventWithData("RTE", "click_noteversion", "from_more", "note_id=" + getNoteGuid() + ",user_id=" + getAccount().getUserId());
                return true;

            case com.obnevio.eldaren.R.id.note_stats:
                // The stats dialog opens only after the composer has gathered the stats.
                this.composer.withNoteStats(new Runnable()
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
                this.composer.simplifyFormatting();
                return true;

            case com.obnevio.eldaren.R.id.slideshow:
                startSlideshow(null, 0);
                return true;
        }

        return super.handleMenuItem2(item);
    }

    @Override
    protected void applyContent(String content) throws Exception {
        // The editing state is read at call time, so content applied before a mode switch keeps
        // the other decryption until it is applied again.
        if (composer.isEditing()) {
            composer.loadContent(decryptionCache.decryptForEditor(content));
        } else {
            composer.loadContent(decryptionCache.decryptForViewer(content));
        }
    }

    public void onNoteReady() {}

    protected boolean usesCeEditor() {
        return true;
    }

    @Override
    protected int getOptionsMenuResId() {
        return com.obnevio.eldaren.R.menu.note_editor_ce;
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

    protected static final String SI_FIND_IN_NOTE_SEARCH = "SI_FIND_IN_NOTE_SEARCH";
    protected static final String SI_CURRENT_WORD_INDEX = "SI_CURRENT_WORD_INDEX";
    protected static final String SI_TOTAL_MATCHING_TERMS = "SI_TOTAL_MATCHING_TERMS";
    protected static final Logger log = Logger.forClass(CeNoteFragment.class);
    protected FindInNoteControl findInNoteControl;
    public ContentDecryptor decryptionCache = new ContentDecryptor();
    private boolean editMode = false;
}
