package com.evernote.ui.note;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.FragmentActivity;

import com.balysv.materialmenu.MaterialMenuDrawable;

import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteHeaderView;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.SingleNoteHelper;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import limits.NotebookRestrictions;

import logging.Logger;
import model.LinkedNotebookModel;
import permission.NoteAccess;
import share.NoteType;

/**
 * Base of the fragments that show one note: holds the note's identity (guid, notebook, linked
 * state), its reminder and share state, and the progress shown while the note is worked on.
 */
public abstract class SingleNoteFragment extends EvernoteFragment implements android.os.Handler.Callback {

    public static final Logger LOGGER = Logger.forClass(SingleNoteFragment.class);

    /** Lock state of the open note. */
    public static class LockState {
        public boolean updateLaterDismissed;
    }

    /** What the open note allows and where it lives. */
    public static class NoteState {
        public boolean readOnly;
        public boolean needsPermission;
        public boolean isSpace;
        public boolean isVelviTraNote;
        public boolean shared;
        public boolean inTrash;
        public boolean deleted;
        public boolean parentDeleted;
        public boolean lockedByOther;
        public boolean viewerMode;
        public boolean rteNote;
        public int velviTraRole;
        public int spaceRole;

        public boolean isShared() {
            return shared;
        }
    }

    /** Where the reminder action is offered: not on read-only notes nor on co-space notes. */
    public static class ReminderPolicy {
        public boolean isHiddenFor(NoteState state) {
            return state.readOnly || state.isVelviTraNote;
        }
    }

    /** Metadata of the open note that the views read. */
    public static class NoteMetadata {
        public NoteType type = NoteType.DEFAULT;

        public NoteType getType() {
            return type;
        }
    }

    /** Result of a reminder change made in the background. */
    public abstract static class ReminderCallback {
        public abstract void onResult(Exception exception);
    }

    @State
    public String mNoteGuid;
    @State
    public String mNotebookGuid;
    @State
    public String mLinkedNotebookGuid;
    public LinkedNotebookModel mLinkedNotebook;
    @State
    public boolean mIsLinked;
    public int mBusinessId;
    public int mNoteUsn;
    public String noteTitle;
    public String notebookName;
    public final NoteState noteState = new NoteState();
    public final LockState lockState = new LockState();
    public com.evernote.note.Reminder mReminder;
    protected boolean noteReady;
    public final ReminderPolicy reminderPolicy = new ReminderPolicy();

    /** The host's context, from attach on. */
    public Context mContext;
    /** Row of the open note; null until the note is loaded. */
    public SingleNoteHelper noteHelper;
    public NoteHeaderView mNoteHeaderView;
    public NoteMetadata mNoteMetadata;
    /** Guards {@link #noteHelper} while it is swapped for a fresh one. */
    public final Object noteHelperLock = new Object();
    /** Name of the workspace the note lives in, shown on the header. */
    public String workspaceName;
    /** The callback the editor gives its composer for taps in the note; each editor has its own type. */
    protected Object attachmentHandler;
    /** The attachment last tapped in the note. */
    public Attachment mCurrentAttachment;
    public NotePermissions notePermissions = new NotePermissions();
    public NoteAccess noteAccess;
    public NotebookRestrictions linkedRestrictions;
    public NotebookRestrictions notebookRestrictions;
    /** Why the note opens read-only; empty when it doesn't. */
    public String readOnlyReason;
    /** Set when the note may be edited though its access is restricted. */
    public boolean readOnlyOverride;
    /** Id of the co-space the note lives in; null for other notes. */
    public String velviTraId;
    /** Where the template gallery was opened from, told to the gallery. */
    public String mTemplateSource;
    public Menu mOptionsMenu;
    /** Ids of the menu items shown on the toolbar itself rather than in the overflow. */
    public final Set<Integer> actionBarItemIds = new HashSet<>();
    public MaterialMenuDrawable mMaterialMenu;
    /** Root view of the note screen. */
    public ViewGroup mContainerView;
    public boolean isClosing;

    /** Ends a refresh from the server that got no answer in time. */
    protected final Runnable refreshTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            endRefresh();
        }
    };

    public SingleNoteFragment() {
        mInterestedInKeyboardEvents = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
        Intent start = getStartIntent();
        if (start != null && start.getBooleanExtra("DELETED_NOTE", false)) {
            noteState.inTrash = true; // opened from a trash list
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    public String getNoteGuid() {
        return mNoteGuid;
    }

    public String getGuid() {
        return mNoteGuid;
    }

    public void setNoteGuid(String guid) {
        mNoteGuid = guid;
    }

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    public String getLinkedNotebookGuid() {
        return mLinkedNotebookGuid;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    public boolean isLinkedNotebook() {
        return mIsLinked;
    }

    public boolean isLinkedNote() {
        return mIsLinked;
    }

    public boolean isBusiness() {
        return mBusinessId > 0;
    }

    public boolean isNoteReady() {
        return noteReady;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public String getTitle() {
        return noteTitle;
    }

    /** Refreshes the reminder views from {@link #mReminder}; the note views override it. */
    public void updateReminderUi() {
    }

    /** A reminder was set on the note: the due reminders are posted anew, as the list screen does. */
    public void onReminderAdded() {
        com.evernote.util.ReminderUtil.onRemindersChanged();
    }

    /**
     * Exports the attachments checked in the export chooser: their values (the attachments' URIs)
     * go to another app in one share. The positions are those of the checked rows.
     */
    public void handleSelectedItems(AbstractAccount account, String[] values, String guid, boolean isLinked, int[] positions) {
        ArrayList<android.net.Uri> uris = new ArrayList<>();
        for (String value : values) {
            uris.add(android.net.Uri.parse(value));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.export_res)));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("handleSelectedItems: no app to export " + positions.length + " attachments of " + guid, e);
        }
    }

    /** Loads the open note anew from the store; the editors override it to reload their draft. */
    public void reloadNote() {
        synchronized (noteHelperLock) {
            noteHelper = createNoteHelper();
        }
        onNoteHelperLoaded();
        updateNoteView();
    }

    /** Re-reads the note's row (its info and update number) and refreshes what the screen shows of it. */
    public void refreshNoteInfo() {
        synchronized (noteHelperLock) {
            noteHelper = createNoteHelper();
        }
        if (noteHelper != null) {
            mNoteUsn = noteHelper.getUsn(0);
        }
        updateNoteView();
    }

    /** A check against the server is not made while the note is being edited or the screen closes. */
    public boolean isUpdateBlocked() {
        return isClosing() || isInEditMode();
    }

    /** The server holds nothing newer than the note shown: the refresh from the server ends (on the main thread). */
    public void onNoteUpToDate() {
        mHandler.removeCallbacks(refreshTimeoutRunnable);
        mHandler.post(refreshTimeoutRunnable);
    }

    /** The stored content hash of the open note; null when the store has none. */
    public byte[] getContentHash() {
        String hex = getAccount().noteHelper().getContentHash(getNoteGuid());
        if (hex == null) {
            return null;
        }
        byte[] hash = new byte[hex.length() / 2];
        for (int i = 0; i < hash.length; i++) {
            hash[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return hash;
    }

    /** Fills the note's attachments and their selection items; the editors override it. */
    public <I> void collectAttachments(ArrayList<Attachment> attachments, ArrayList<I> items) {
    }

    /** The layout {@link #createRootView} inflates. */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return createNoteView(inflater, container, savedInstanceState);
    }

    /** Builds the note screen's view; the note views add their parts around it. */
    protected ViewGroup createNoteView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView(inflater, container, savedInstanceState);
    }

    /** The layout the note screen inflates; {@link #getLayoutId()} unless a note view picks its own. */
    protected int getLayoutResId() {
        return getLayoutId();
    }

    /** Inflates {@link #getLayoutId()}; the note views add their parts to it. */
    protected ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        mContainerView = root;
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                int oldWidth = oldRight - oldLeft;
                int oldHeight = oldBottom - oldTop;
                if (width != oldWidth || height != oldHeight) {
                    onSizeChanged(width, height, oldWidth, oldHeight);
                }
            }
        });
        androidx.appcompat.widget.Toolbar toolbar = root.findViewById(R.id.toolbar);
        if (toolbar != null) {
            initToolbar(toolbar);
        }
        ViewGroup headerContainer = root.findViewById(R.id.note_header);
        AbstractAccount account = getAccount();
        if (headerContainer != null && account != null && getActivity() != null) {
            mNoteHeaderView = new NoteHeaderView(getActivity(), this, account, this);
            mNoteHeaderView.setTagButtonClickListeners();
            headerContainer.addView(mNoteHeaderView);
        }
        return root;
    }

    public void setNoteMetadata(NoteMetadata metadata) {
        mNoteMetadata = metadata;
    }

    /** A fresh helper on the open note's row. */
    protected SingleNoteHelper createNoteHelper() {
        return SingleNoteHelper.create(getAccount(),
                com.evernote.publicinterface.NoteUris.getNotesUri(isSpaceNote(), mIsLinked), getNoteGuid());
    }

    /** The note's row is loaded: the note is ready from here on. */
    protected void onNoteHelperLoaded() {
        onNoteLoaded();
    }

    /** The store holds a newer version of the note than the one shown. */
    public boolean hasNewerVersion() {
        SingleNoteHelper helper = noteHelper;
        return helper != null && helper.getUsn(0) > mNoteUsn;
    }

    public boolean isShowingNote() {
        return isAdded() && !isClosing() && !android.text.TextUtils.isEmpty(getNoteGuid());
    }

    public boolean isMenuReady() {
        return mOptionsMenu != null;
    }

    /** The toolbar stays shown while the note is edited or auto-hiding is off. */
    public boolean isToolbarLocked() {
        return isInEditMode() || isToolbarAutoHideDisabled();
    }

    /** Each toolbar refresh shows the editor's own navigation icon when it gives one (arrow or done). */
    @Override
    protected void setupToolbar(boolean bOverlayMode, boolean bSkipOnMenuClickListener) {
        super.setupToolbar(bOverlayMode, bSkipOnMenuClickListener);
        androidx.appcompat.widget.Toolbar toolbar = getToolbar();
        Drawable menuDrawable = toolbar == null ? null : getMenuDrawable();
        if (menuDrawable != null) {
            toolbar.setNavigationIcon(menuDrawable);
        }
    }

    public void applyToolbarStyle(androidx.appcompat.widget.Toolbar toolbar) {
        if (toolbar != null) {
            initToolbar(toolbar);
        }
    }

    public void setToolbarVisible(boolean visible) {
        androidx.appcompat.widget.Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isViewDestroyed() {
        return getView() == null;
    }

    /** Keeps the note's menu and notes which of its items sit on the toolbar. */
    @Override
    public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
        actionBarItemIds.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item instanceof MenuItemImpl
                    && (((MenuItemImpl) item).requiresActionButton() || ((MenuItemImpl) item).requestsActionButton())) {
                actionBarItemIds.add(item.getItemId());
            }
        }
    }

    public void refreshOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void refreshMaterialMenu() {
        if (mMaterialMenu != null) {
            mMaterialMenu.setIconState(getMenuIconState());
        }
    }

    /** State of the menu icon; the navigation icon's unless a note view shows another. */
    public MaterialMenuDrawable.IconState getMenuIconState() {
        return getNavigationIconState();
    }

    /** Refreshes the toolbar's title and items. */
    public void updateActionBar() {
        updateToolbarTitle();
        refreshToolbar();
    }

    /** Refreshes what the note screen shows around the note: its menu and toolbar (reading chosen: as NewNoteFragment.updateUi). */
    public void updateNoteView() {
        refreshOptionsMenu();
        updateActionBar();
    }

    public void hideToolbars() {
        setToolbarVisible(false);
    }

    /** Runs a change of the views, after the pending layout when delayUiChange is set. */
    public void runUiChange(Runnable runnable, boolean delayUiChange) {
        if (runnable == null) {
            return;
        }
        if (delayUiChange) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /** The note screen changed its size. */
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
    }

    /** @return true when the sync broadcast was handled */
    public boolean onSyncBroadcast(Context context, Intent intent) {
        return handleSyncEvent2(context, intent);
    }

    /** The navigation icon follows the keyboard, which its state reads; @return true when the keyboard change was handled */
    public boolean onSoftKeyboardStateChanged(boolean keyboardOpen) {
        refreshMaterialMenu();
        return false;
    }

    /** Toolbars stay put while touch exploration is on, so a screen reader can reach them. */
    protected boolean isToolbarAutoHideDisabled() {
        AccessibilityManager manager = mContext == null ? null
                : (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isTouchExplorationEnabled();
    }

    /** Ends a refresh from the server: its progress dialog and the pull-to-refresh go. */
    protected void endRefresh() {
        betterRemoveDialog(3408);
        onRefreshEnded();
    }

    /** The intent the note's screen was started with; null once detached. */
    public Intent getStartIntent() {
        FragmentActivity activity = getActivity();
        return activity != null ? activity.getIntent() : null;
    }

    /** A copy of the start intent, to open the same note elsewhere. */
    public Intent getFragmentIntent() {
        Intent start = getStartIntent();
        return start != null ? new Intent(start) : new Intent();
    }

    public boolean isClosing() {
        return isClosing || mbIsExited;
    }

    public void closeNote() {
        isClosing = true;
        finishActivity();
    }

    /**
     * Notes were expunged in the list beside this pane: a note shown from the trash went with them,
     * so the pane closes; all of them expunged (emptied trash) closes it too.
     */
    public void onNotesExpunged(int count, boolean all) {
        if (all || (count > 0 && isInTrash())) {
            closeNote();
        }
    }

    public NoteAccess getNoteAccess() {
        return noteAccess;
    }

    public NotePermissions getNotePermissions() {
        return notePermissions;
    }

    public int getVelviTraRole() {
        return noteState.velviTraRole;
    }

    public int getSpaceRole() {
        return noteState.spaceRole;
    }

    public boolean isSpaceNote() {
        return noteState.isSpace;
    }

    public boolean isInTrash() {
        return noteState.inTrash;
    }

    public boolean isDeleted() {
        return noteState.deleted;
    }

    public boolean isParentDeleted() {
        return noteState.parentDeleted;
    }

    public boolean isLockedByOther() {
        return noteState.lockedByOther;
    }

    public boolean isViewerMode() {
        return noteState.viewerMode;
    }

    public boolean isReadOnly() {
        return noteState.readOnly && !readOnlyOverride;
    }

    public boolean isViewOnly() {
        return isViewerMode() || isReadOnly();
    }

    public boolean isRteNote() {
        return noteState.rteNote;
    }

    /** The note shows as a preview without editing; the preview screens override it. */
    public boolean isPreviewMode() {
        return false;
    }

    public boolean canCreateTeamTemplate() {
        return isBusiness() && !isInTrash();
    }

    /** Where a share of the note starts from, passed to the share sheet; named like the tracking context. */
    public String getShareOrigin() {
        return getFragmentName();
    }

    /** The membership level changed; the note views whose features depend on it override it. */
    public void onUserLevelChanged() {
        refreshOptionsMenu();
    }

    /** Shows the note's images from the given one, or from the image at position when none is given. */
    public void startSlideshow(Attachment attachment, int position) {
        if (attachment == null) {
            ArrayList<Attachment> images = new ArrayList<>();
            for (Attachment item : getAttachments()) {
                if (item.mMime != null && item.mMime.startsWith("image/")) {
                    images.add(item);
                }
            }
            if (images.isEmpty()) {
                return;
            }
            attachment = images.get(Math.max(0, Math.min(position, images.size() - 1)));
        }
        viewAttachment(attachment, true, false);
    }

    /** Menu of the note screen; 0 when the view has none. */
    protected int getOptionsMenuResId() {
        return 0;
    }

    /** The toolbar shows the note screen's menu. */
    @Override
    public int getMenuResId() {
        return getOptionsMenuResId();
    }

    /** The toolbar's menu is the note's menu, prepared as the note views prepare it. */
    @Override
    protected void onPrepareMenu(Menu menu) {
        mOptionsMenu = menu;
        prepareOptionsMenu(menu);
    }

    public NoteType getNoteType() {
        return NoteType.DEFAULT;
    }

    /** The title as shown on the toolbar. */
    public String getDisplayTitle() {
        return noteTitle;
    }

    public void updateToolbarTitle() {
        String title = getDisplayTitle();
        if (title != null) {
            updateTitle(title);
        }
    }

    protected void onTitleChanged(String title) {
        noteTitle = title;
        updateToolbarTitle();
    }

    public void onTextChanged2(String notebookName) {
        this.notebookName = notebookName;
    }

    /** The note's data is loaded: the note is ready from here on. */
    protected void onNoteLoaded() {
        noteReady = true;
    }

    protected void onNoteOpened() {
    }

    protected void onNoteContentRendered() {
    }

    public void onNoteRevisionChanged(String guid, long rev) {
    }

    public boolean isInEditMode() {
        return false;
    }

    public boolean isEditingDisabled() {
        return noteState.readOnly && !readOnlyOverride;
    }

    protected boolean canEdit() {
        return !(noteState.readOnly && !readOnlyOverride);
    }

    /** The note's text content; the note views that hold it override it. */
    public String getContentText() throws java.io.IOException {
        return null;
    }

    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        collectAttachments(list, new ArrayList<>());
        return list;
    }

    public void openAttachment(Attachment attachment, boolean openReadOnly) {
        viewAttachment(attachment, openReadOnly, false);
    }

    public void showAttachment(Attachment attachment) {
        openAttachment(attachment, true);
    }

    /** Opens the attachment in an app that views its type; writing is granted only when not read-only. */
    public void viewAttachment(Attachment attachment, boolean openReadOnly, boolean useRemoteResource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(attachment.getUri(), attachment.mMime);
        intent.addFlags(openReadOnly ? Intent.FLAG_GRANT_READ_URI_PERMISSION
                : Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.error("viewAttachment: no app for " + attachment.mMime, e);
        }
    }

    /** Opens the attachment writable. Reading chosen: hardCopyAttachment is taken as useRemoteResource. */
    public void viewAttachment(Attachment attachment, boolean hardCopyAttachment) {
        viewAttachment(attachment, false, hardCopyAttachment);
    }

    /** Lets the user pick an app for an attachment no installed app views directly. */
    public void openAttachmentExternally(Attachment attachment) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(attachment.getUri(), attachment.mMime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("openAttachmentExternally: no app for " + attachment.mMime, e);
        }
    }

    /** The open note's notebook, type and restrictions, read from the account's database. */
    public com.evernote.ui.helper.NoteInfoUtils.NoteInfo getNoteInfo() {
        return com.evernote.ui.helper.NoteInfoUtils.getNoteInfo(getAccount(), mNoteGuid);
    }

    /** Whether the fragment takes an attachment tap itself before it opens; editors override. */
    public boolean interceptAttachmentClick() {
        return false;
    }

    /** Shares the note's text content. */
    protected void onNoteShareClicked() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getDisplayTitle());
            intent.putExtra(Intent.EXTRA_TEXT, getContentText());
            startActivity(Intent.createChooser(intent, getDisplayTitle()));
        } catch (Exception e) {
            LOGGER.error("onNoteShareClicked: share failed", e);
        }
    }

    public void prepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            prepareMenuItem(menu, menu.getItem(i));
        }
    }

    public void prepareMenuItem(Menu menu, MenuItem item) {
        onPrepareItemMenu(menu, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemClicked(item) || super.onOptionsItemSelected(item);
    }

    /** @return true when the note view handled the item */
    public boolean onMenuItemClicked(MenuItem item) {
        return item != null && handleMenuItem2(item);
    }

    protected void onPrepareItemMenu(Menu menu, MenuItem item) {
    }

    protected void updateMenuItem(MenuItem menuItem, boolean z) {
    }

    /** The menu items every note view has: share, reminder, shortcut, the attachments' export (to another app or the library) and restore from the trash. */
    protected boolean handleMenuItem2(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                onNoteShareClicked();
                return true;
            case R.id.note_reminder:
                showReminders();
                return true;
            case R.id.create_shortcut:
                new com.evernote.asynctask.CreateShortcutsAsyncTask(null, getAccount(), java.util.Collections.singletonList(mNoteGuid),
                        mContext, mIsLinked ? mLinkedNotebookGuid : null).executeMultiNoteTask();
                return true;
            case R.id.export_res:
                new SingleNoteFragmentExportTask(this, false).execute();
                return true;
            case R.id.add_attachment_to_material:
                new SingleNoteFragmentExportTask(this, true).execute();
                return true;
            case R.id.restore_note:
                new com.evernote.asynctask.RestoreNoteAsyncTask((result, closedPrematurely) -> {
                    noteState.inTrash = false;
                    refreshOptionsMenu();
                    updateActionBar();
                }, getAccount(), java.util.Collections.singletonList(mNoteGuid), isInTrash()).executeMultiNoteTask();
                return true;
            default:
                return false;
        }
    }

    /** Asks for the reminder's date; the editors that set reminders override it. */
    protected void showReminders() {
    }

    protected Drawable getMenuDrawable() {
        return null;
    }

    public MaterialMenuDrawable.IconState getNavigationIconState() {
        return MaterialMenuDrawable.IconState.ARROW;
    }

    /** Broadcast actions the note view listens to; the note views add theirs. */
    public void registerReceiverActions(IntentFilter action) {
    }

    /** @return true when the sync broadcast was handled */
    public boolean handleSyncEvent2(Context context, Intent intent) {
        return false;
    }

    protected void onActivityResult2(int resultCode, Intent data) {
    }

    public void onResume2() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onSuspendChanged(boolean suspended) {
    }

    public void onProgressUpdate(String val, long progress) {
    }

    /** @return true when the message was handled */
    protected boolean handleFragmentMessage(Message message) {
        return false;
    }

    /** The fragment's handler (mHandler) hands its messages to handleFragmentMessage. */
    @Override
    public boolean handleMessage(@androidx.annotation.NonNull Message message) {
        return handleFragmentMessage(message);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean shouldInterceptKey(int keyCode) {
        return false;
    }

    protected boolean shouldHandleMenuKey(int keyCode) {
        return true;
    }

    /** @return true when the intent was consumed */
    protected boolean handleNewIntent(Intent intent) {
        return false;
    }

    /** Dialogs of the note views; null for an id they don't build. */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    /** The note views build their dialogs in onCreateDialog. */
    @Override
    public Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }

    protected Dialog buildProgressDialog() {
        return null;
    }

    protected void onRefreshRequested() {
    }

    protected void refreshNoteFromServer() {
    }

    protected boolean isHandledMode(int mode) {
        return false;
    }

    protected boolean shouldSkipViewMode() {
        return false;
    }

    public void clearFocusAndActiveThreads(List<String> list) {
    }

    public void showNewComment() {
    }

    protected void startQzoneShare() throws java.io.IOException {
    }

    public void showProgress() {
        setWindowFocusProgress(true);
    }

    public void hideProgress() {
        setWindowFocusProgress(false);
    }
}
