package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.android.state.State;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AttachmentHelper;
import com.evernote.ui.helper.NoteStateHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.obnevio.eldaren.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import draft.DraftResourceLoader;

import logging.TaggedLogger;
import model.Note;
import notesave.ChangeChecker;
import notefetch.FetchResult;
import notesave.NoteSaver;
import save.SaveResult;
import share.NoteType;
import sync.SaveSyncHelper;
import validation.ValidationResult;

/**
 * Base of the editable note fragments: holds the rich-text composer, the draft being written and
 * the background tasks (saves, attachment work) that run one after another against that draft.
 */
public abstract class NewNoteFragment<T extends RichTextComposer> extends SingleNoteFragment {

    public static final TaggedLogger LOG = TaggedLogger.forClass(NewNoteFragment.class);

    /** Whether the phone editor offers undo/redo, which the rich-text conversion needs. */
    public static final com.evernote.Pref.BooleanPref UNDO_REDO_PREF = com.evernote.Pref.UNDO_REDO;

    /**
     * The editor for the note the intent opens: the mind map editor for mind map notes, the super
     * note editor for a note made as a super note, else the note editor. The intent's extras and
     * the account become the fragment's arguments, and the intent its pending intent.
     */
    public static NewNoteFragment<?> createFragmentFromIntent(Intent intent, com.evernote.client.AbstractAccount account,
                                                             share.NoteType noteType) {
        NewNoteFragment<?> fragment;
        if (noteType == share.NoteType.MIND_MAP || noteType == share.NoteType.u) {
            fragment = new com.obnevio.mindmap.MindMapFragment();
        } else if ("com.obnevio.action.SUPER_NOTE".equals(intent.getAction())
                || notes.NoteExtras.SUPER_NOTE_SOURCE.equals(intent.getStringExtra("SOURCE"))) {
            fragment = new com.obnevio.supernote.note.SuperNoteFragment();
        } else {
            fragment = new com.evernote.ui.note.CeNoteFragment();
        }
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        fragment.setArguments(com.evernote.util.ServiceLocator.accountManager().putAccount(args, account));
        fragment.setPendingIntent(intent);
        return fragment;
    }

    /** The promotion (lottery) link shown on the note screen: the fragment and the url it opens. */
    public static class LotteryTarget {
        public final NewNoteFragment<?> fragment;
        public final String url;

        public LotteryTarget(NewNoteFragment<?> fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
    }

    /** Told when an action on the note (init, save) has finished. */
    public interface ActionCallback {
        void onComplete();
    }

    /** Told when an attachment in the note is tapped; returns whether the tap was handled. */
    public abstract class AttachmentClickListener {
        public abstract boolean onAttachmentClick(Attachment attachment, boolean hardCopyAttachment);
    }

    /**
     * Work queued with {@link #queueTask}: {@link #doInBackground} runs off the main thread, then
     * {@link #onComplete} on it.
     */
    public abstract class BackgroundTask {
        public abstract Boolean doInBackground() throws Exception;

        protected void onComplete() {
        }
    }

    @State
    public boolean mErrorCloseApp;
    @State
    public boolean mIsSingle;
    @State
    public boolean mUseDefaultBusinessCardNotebook;
    @State
    public String mSaveGuidOnSuccess;
    /** Set once the intent's extras dialog (confirm or cancel) has handled the extras. */
    public boolean extrasHandled;

    /** Tells whether the draft differs from the saved note; the editors refine it. */
    public class DraftInterface implements ChangeChecker {
        @Override
        public boolean isContentChanged() {
            return mDirty;
        }
    }

    /** True while the draft holds changes that are not saved yet. */
    public boolean mDirty;

    public static final int VIEW_MODE_READ = 0;
    public static final int VIEW_MODE_EDIT = 1;

    /** Which view mode is the reading one. */
    public static class ModeController {
        public int getReadMode() {
            return VIEW_MODE_READ;
        }
    }

    /** What the editor may do with the open note. */
    public static class NoteCapabilities {
        public boolean canAcquireLock;
    }

    /** Whether a clip of the note's source page is running. */
    public static class ClipState {
        public boolean active;

        public boolean isActive() {
            return active;
        }
    }

    /** The editor's look: its theme, dark or light. */
    public static class Appearance {
        public final String theme;

        public Appearance(String theme) {
            this.theme = theme;
        }
    }

    /** Save state of the draft. */
    public class SaveState {
        public boolean hasPendingChanges() {
            return mDirty || mSaveRequested;
        }

        public boolean canSaveAndContinue() {
            return !isBusy();
        }
    }

    /** Load state of the editor. */
    public class EditorState {
        public boolean isReady() {
            return editorReady;
        }

        public boolean isBusy() {
            return NewNoteFragment.this.isBusy();
        }
    }

    /** Saves the editor asks for itself (the toolbar's check): each one posted is the done, which saves and syncs the note and goes back to reading. */
    public class CustomSaveRequests {
        public void post(Boolean request) {
            if (Boolean.TRUE.equals(request)) {
                new NoteFragmentClickListener(NewNoteFragment.this).onClick(getView());
            }
        }
    }

    /** The note's text as shared: the draft's content as plain text. */
    public class ShareContent {
        public String getText() throws IOException {
            String enml = getEnml();
            return enml == null ? null : android.text.Html.fromHtml(enml, android.text.Html.FROM_HTML_MODE_COMPACT).toString().trim();
        }

        /** The draft's content as stored (ENML). */
        public String getEnml() throws IOException {
            NoteDraft draft = mDraft;
            if (draft == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            try (Reader reader = draft.openContentReader(false)) {
                char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) > 0) {
                    text.append(buffer, 0, count);
                }
            }
            return text.toString();
        }
    }

    /** Takes a note fetched anew from the server into the editor. */
    public class FetchResultHandler {
        public void handle(FetchResult result) {
            if (result != null) {
                reloadNote("Fetched from server.", true, false);
            }
        }
    }

    public final Object mSaveLock = new Object();
    public NoteDraft mDraft;
    /** The note as loaded from the store; null until loaded. */
    public Note mNote;
    public T mEditTextContent;
    public EditText titleField;
    public StretchScrollView scrollView;
    public ProgressDialog mProgressDialog;

    /** True for a note that was never saved. */
    public boolean mIsNewNote;
    /** The note's content uri once it is saved. */
    public Uri mNoteUri;
    public boolean noteSaved;
    public volatile boolean mSaveRequested;
    private volatile boolean saveRunning;
    private volatile boolean loading;
    private boolean editorReady;
    private boolean darkMode;
    public boolean mToolbarSuppressed;
    public boolean mFindInNoteActive;
    public boolean isFindingInNote;
    public boolean findInNoteHidden;
    public boolean keepSkittleVisible;
    public boolean startHidden;
    public boolean deleteAlwaysEnabled;
    public boolean slideshowEnabled = true;
    /** Guid the edit lock was last asked for. */
    public String editLockGuid;
    public Object noteColumnValue;
    public DecryptionRequest mDecryptionRequest;
    public NoteStateHelper mNotesHelper;
    public DraftResourceLoader draftResourceSource;
    /** Released once the editor holds the note. */
    public final CountDownLatch mRichTextLatch = new CountDownLatch(1);
    /** On while the note is in explicit save mode (the toolbar shows the check). */
    public final AtomicBoolean mSaveModePref = new AtomicBoolean();
    public int mViewMode = VIEW_MODE_READ;
    public final ModeController mModeController = new ModeController();
    public final SaveState mSaveState = new SaveState();
    public final EditorState editorState = new EditorState();
    public final ClipState clipState = new ClipState();
    public final NoteCapabilities noteCapabilities = new NoteCapabilities();
    public final CustomSaveRequests customSaveRequests = new CustomSaveRequests();
    public final ShareContent shareContent = new ShareContent();
    public final FetchResultHandler fetchResultHandler = new FetchResultHandler();
    private Uri pendingLink;
    /** Set once the fragment is destroyed; late work checks it. */
    public volatile boolean fragmentDestroyed;
    /** On while the editor edits plain rich text, which takes dropped text and files itself. */
    public boolean simpleRichTextMode = true;
    /** Set for a while after an automatic save ran. */
    public final com.evernote.help.TimedValue<Boolean> saveStateGate = new com.evernote.help.TimedValue<>(3000L);
    private ChangeChecker changeChecker;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshContent();
        }
    };

    /** Refreshes the note when it changes in the store, unless the editor holds changes of its own. */
    private final ContentObserver noteObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            if (!selfChange && !saveRunning && !mDirty) {
                scheduleRefresh(500L);
            }
        }
    };

    private final ExecutorService taskQueue = Executors.newSingleThreadExecutor();

    /** Runs the task after the ones queued before it; the result is only logged on failure. */
    public void queueTask(final BackgroundTask task) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doInBackground();
                } catch (Exception e) {
                    LOGGER.error("queueTask: task failed", e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onComplete();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(mNoteGuid)) {
            app.draft.NoteIntent opened = app.draft.NoteIntent.from(getPendingIntent());
            mNoteGuid = opened.getGuid();
            mIsLinked = opened.hasLinkedNotebook();
        }
        mIsNewNote = TextUtils.isEmpty(mNoteGuid);
        Intent start = getStartIntent();
        if (start != null && mNoteUri == null) {
            mNoteUri = start.getData();
        }
        darkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Binds the editor's views: title, composer and the scroll view holding them. */
    @SuppressWarnings("unchecked")
    @Override
    protected ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = super.createRootView(inflater, container, savedInstanceState);
        mEditTextContent = (T) root.findViewById(R.id.rich_text);
        titleField = root.findViewById(R.id.title);
        scrollView = root.findViewById(R.id.scroll_view);
        editorHelper.rootView = mEditTextContent;
        addCardViewToLayout(root);
        if (titleField != null) {
            titleField.addTextChangedListener(new com.evernote.ui.widget.SimpleTextWatcher() {
                @Override
                public void afterTextChanged(android.text.Editable s) {
                    commitTitle();
                }
            });
        }
        return root;
    }

    /** The view stands: the note is open in it. */
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            restoreCardState(savedInstanceState);
        }
        onLoadContent(savedInstanceState, savedInstanceState != null);
        onNoteOpened();
    }

    /** True once the open note has loaded. */
    public boolean noteLoaded;

    @Override
    protected void onNoteLoaded() {
        super.onNoteLoaded();
        noteLoaded = true;
        noteLoadedLatch.countDown();
        noteCapabilities.canAcquireLock = isNoteLockEnabled() && !isEditingDisabled();
    }

    public boolean isEditorReady() {
        return editorReady;
    }

    public void setEditorReady(boolean ready) {
        editorReady = ready;
        if (ready) {
            mRichTextLatch.countDown();
            onEditorReady();
        }
    }

    /** The editor holds the note and takes input from here on. */
    public void onEditorReady() {
        updateUi();
    }

    public boolean isNoteLocked() {
        return isLockedForEdit() || isLockedByOther();
    }

    /** Co-space notes are edited by their members together. */
    public boolean isCoEditingNote() {
        return noteState.isVelviTraNote;
    }

    public boolean isRichTextSupported() {
        return !isLegacyEditor();
    }

    public boolean isDirty() {
        return mDirty;
    }

    public boolean isNoteModified() {
        return mDirty;
    }

    /** Asks the editor's change checker whether the content differs from the saved note. */
    public boolean isContentModified() {
        if (changeChecker == null) {
            changeChecker = createChangeChecker();
        }
        return changeChecker.isContentChanged();
    }

    /** A save was asked for and has not run yet. */
    public boolean hasUnsavedChanges() {
        return mSaveRequested;
    }

    public boolean isSaving() {
        return saveRunning;
    }

    public boolean isBusy() {
        return saveRunning || loading;
    }

    public boolean hasPendingActions() {
        return isBusy() || mSaveRequested;
    }

    public boolean isNoteSaved() {
        return noteSaved || (!mIsNewNote && !TextUtils.isEmpty(getNoteGuid()));
    }

    public boolean needsSave() {
        return (mDirty || isContentModified()) && !isEditingDisabled();
    }

    public boolean isSaveAndContinueEnabled() {
        return mSaveState.canSaveAndContinue() && !isEditingDisabled();
    }

    /** The edit skittle offers editing: only outside edit mode, on a note that can be edited. */
    public boolean canShowEditSkittle() {
        return !isInEditMode() && !isEditingDisabled() && !isNoteLocked();
    }

    public boolean shouldShowEditToolbar() {
        return isInEditMode() && isRichTextToolbarEnabled2();
    }

    /** A space note the user lacks permission for shows the space banner instead of sharing. */
    public boolean shouldShowSpaceBanner() {
        return noteState.isSpace && noteState.needsPermission;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /** A note is valid to save once the editor holds one. */
    public ValidationResult validateNote() {
        return new ValidationResult(mDraft != null || mEditTextContent != null
                ? ValidationResult.Status.VALID : ValidationResult.Status.INVALID);
    }

    /**
     * Stores the draft, into which the editor has flushed its content, as the note; false when
     * there is no draft to save or it could not be stored.
     */
    private boolean writeNote() {
        synchronized (mSaveLock) {
            NoteDraft draft = mDraft;
            if (draft == null || !draft.save()) {
                return false;
            }
            noteSaved = true;
            mSaveRequested = false;
            mDirty = false;
            return true;
        }
    }

    /** No title typed and, as the editor last gave it, no text and no attachment in the content. */
    protected boolean isNoteEmpty() {
        return (TextUtils.isEmpty(noteTitle) || noteTitle.equals(com.evernote.Evernote.getAppContext().getString(R.string.untitled_note)))
                && mEditTextContent instanceof com.evernote.note.composer.richtext.RichTextComposerCe
                && ((com.evernote.note.composer.richtext.RichTextComposerCe) mEditTextContent).isEmptyContent();
    }

    public void saveNoteNow(boolean finishAfter) throws Exception {
        flushComposer();
        if (!writeNote() && finishAfter) {
            throw new IOException("saveNoteNow: note not saved");
        }
        if (finishAfter) {
            closeNote();
        }
    }

    /** Saves in the background after flushing the editor; the listener hears how it ended. */
    public void performSave(final boolean finishAfter, final boolean showProgress, final NoteSaver.Listener listener) {
        mSaveRequested = true;
        if (showProgress && mProgressDialog == null) {
            Dialog dialog = buildProgressDialog();
            if (dialog instanceof ProgressDialog) {
                mProgressDialog = (ProgressDialog) dialog;
                dialog.show();
            }
        }
        flushComposer(() -> queueTask(new BackgroundTask() {
            private boolean saved;
            /** Set for a note never saved that holds nothing: it is not stored. */
            private SaveResult refused;

            @Override
            public Boolean doInBackground() {
                if (!isNoteSaved() && isNoteEmpty()) {
                    refused = new SaveResult(SaveResult.Error.ERROR_EMPTY_NOTE, com.evernote.Evernote.getAppContext().getString(R.string.note_is_empty));
                    mSaveRequested = false;
                    return false;
                }
                saveRunning = true;
                try {
                    saved = writeNote();
                } finally {
                    saveRunning = false;
                }
                return saved;
            }

            @Override
            protected void onComplete() {
                if (refused != null && listener != null) {
                    if (showProgress) {
                        hideProgressDialog();
                    }
                    listener.onSaveAborted(refused);
                } else {
                    runWithDefaultCallback(showProgress, saved, listener);
                }
                if ((saved || refused != null) && finishAfter) {
                    closeNote();
                }
            }
        }));
    }

    public void saveNoteAsync(boolean finishAfter, boolean showProgress) {
        performSave(finishAfter, showProgress, null);
    }

    /** Saves in the background without a progress dialog. */
    public void saveNote(boolean finishAfter) {
        saveNoteAsync(finishAfter, false);
    }

    /** Saves, then starts a sync when syncAfter is set; the listener hears how the save ended. */
    public void saveAndSync(boolean finishAfter, boolean showProgress, final NoteSaver.Listener listener, final boolean syncAfter) {
        performSave(finishAfter, showProgress, new NoteSaver.Listener() {
            @Override
            public void onSaveSucceeded() {
                if (syncAfter) {
                    triggerPullToRefreshSync(); // the editor has no refresh layout to time out
                }
                if (listener != null) {
                    listener.onSaveSucceeded();
                }
            }

            @Override
            public void onSaveSkipped() {
                if (listener != null) {
                    listener.onSaveSkipped();
                }
            }

            @Override
            public void onSaveAborted(SaveResult result) {
                if (listener != null) {
                    listener.onSaveAborted(result);
                }
            }
        });
    }

    /**
     * Saves in the background for a save that syncs: the listener hears how the save ended, and a
     * sync of the note follows a save when sync is set. An exiting note is no longer refreshed.
     */
    public void startSave(boolean exiting, boolean showProgress, final boolean sync, final SaveSyncHelper.Listener listener) {
        if (exiting) {
            stopObserving();
        }
        performSave(false, showProgress, new NoteSaver.Listener() {
            @Override
            public void onSaveSucceeded() {
                listener.onSaveSucceeded();
                if (sync) {
                    triggerPullToRefreshSync();
                }
            }

            @Override
            public void onSaveSkipped() {
                listener.onSaveSkipped();
            }

            @Override
            public void onSaveAborted(SaveResult result) {
                listener.onSaveAborted(result);
            }
        });
    }

    /** Leaves edit mode; with save set the note is saved first and the listener finishes the exit. */
    public void exitEditMode(boolean save, boolean showProgress, SaveSyncHelper.Listener listener) {
        if (save) {
            startSave(false, showProgress, false, listener);
        } else {
            exitEditMode();
        }
    }

    /** Shares the note once it can be shared; the note screens offer the single-note share. */
    public void openShare(share.ShareScope scope) {
        if (isShareEnabled()) {
            onNoteShareClicked();
        }
    }

    public boolean isShareEnabled() {
        return true;
    }

    /** Runs then once the note is saved. */
    public void saveThenRun(final Runnable then, boolean showProgress) {
        performSave(false, showProgress, new NoteSaver.Listener() {
            @Override
            public void onSaveSucceeded() {
                then.run();
            }

            @Override
            public void onSaveSkipped() {
                then.run();
            }

            @Override
            public void onSaveAborted(SaveResult result) {
                LOGGER.warn("saveThenRun: save aborted");
            }
        });
    }

    public void saveNoteAndRun(boolean showProgress, Runnable then) {
        saveThenRun(then, showProgress);
    }

    /** Asks for a save of the editor's content; the result is known later. */
    protected saving.SaveResult<Boolean> requestSave(saving.SaveListener<Boolean> listener, boolean trackAsTyping) {
        saveNoteAsync(false, false);
        return saving.SaveResult.pending();
    }

    /** The note is saved by itself while the fragment is away; editors that save on request only turn it off. */
    public boolean isAutoSaveEnabled() {
        return true;
    }

    /** The editor's content is kept while the fragment is away; a note the user leaves is synced after it is saved. */
    public void saveEditorState() {
        if (isAutoSaveEnabled() && !isClosing() && needsSave()) {
            saveAndSync(false, false, null, mActivity != null && mActivity.isFinishing());
        }
    }

    /** The editor shows the note for reading or for editing. */
    public void switchEditorMode(boolean readMode, boolean showKeyboard) {
        setEditModeUi(!readMode);
        if (!readMode && showKeyboard && mEditTextContent != null && mContext != null) {
            mEditTextContent.requestFocus();
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(mEditTextContent, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void enterEditMode(boolean showKeyboard) {
        if (!isEditingDisabled()) {
            switchEditorMode(false, showKeyboard);
        }
    }

    /** The user was editing already: edit mode comes back without the keyboard. */
    public void handlePendingEdit() {
        switchEditorMode(false, false);
    }

    public void stopEditing(boolean save) {
        if (save && needsSave()) {
            saveNoteAsync(false, false);
        }
        switchEditorMode(true, false);
        exitEditMode();
    }

    /** Drops the edit in progress and goes back to reading. */
    public void resetEditing() {
        mSaveRequested = false;
        onModifiedChanged(false);
        switchEditorMode(true, false);
    }

    /** The UI for editing or reading; the view is in edit mode only while the editor is (startEditing asks for editing also when it opens a note only for reading). */
    public void setEditModeUi(boolean editing) {
        mViewMode = editing && isInEditMode() ? VIEW_MODE_EDIT : VIEW_MODE_READ;
        onEditModeChanged(editing);
        refreshEditControls();
        refreshOptionsMenu();
        refreshToolbar();
    }

    /** The note went into or out of edit mode. */
    public void onEditModeChanged(boolean editing) {
        if (!editing) {
            onEnterReadMode();
        }
    }

    /** The note shows for reading again; the editors hide their editing bars. */
    public void onEnterReadMode() {
    }

    public void enterEditMode() {
        enterEditMode(true);
    }

    /** Edit mode on or off; a user's request brings the keyboard, and leaving saves. */
    public void toggleEditMode(boolean enable, boolean fromUser) {
        if (enable) {
            enterEditMode(fromUser);
        } else {
            stopEditing(true);
        }
    }

    /** Opens a link of the note. */
    public void openLink(Uri uri) {
        if (uri != null) {
            onAttachmentPicked(uri, null);
        }
    }

    /** The cursor left a table: the note's own menu comes back. */
    public void onExitSmartTable() {
        refreshOptionsMenu();
    }

    /** @return true when a save was started before leaving the note */
    public boolean saveBeforeExit() {
        if (needsSave()) {
            saveNoteAsync(false, false);
            return true;
        }
        return false;
    }

    /** The intent names a title, and it differs from the note's title. */
    public boolean hasTitleChanged(Intent intent) {
        String title = app.draft.NoteIntent.from(intent).getTitle();
        return !TextUtils.isEmpty(title) && !TextUtils.equals(title, noteTitle);
    }

    /** The title goes into the draft too, which the save stores. */
    @Override
    protected void onTitleChanged(String title) {
        super.onTitleChanged(title);
        if (mDraft != null) {
            mDraft.getMetaInfo().setTitle(title);
        }
    }

    /** Takes the title from the title field into the note. */
    public void commitTitle() {
        if (titleField == null) {
            return;
        }
        String title = titleField.getText().toString();
        if (!TextUtils.equals(title, noteTitle)) {
            onTitleChanged(title);
            onContentChanged();
        }
    }

    /** This editor holds the edit lock of the open note. */
    public boolean hasEditLock() {
        return editLockGuid != null && TextUtils.equals(editLockGuid, getNoteGuid()) && !isLockedByOther();
    }

    /**
     * Takes the edit lock of the note with the given guid and runs then; a note locked by another
     * user is left alone unless force is set.
     */
    public void acquireEditLock(String guid, boolean showDialog, Runnable then, boolean force) {
        editLockGuid = guid;
        if (isLockedByOther() && !force) {
            if (showDialog) {
                handleAlreadyLocked();
            }
            return;
        }
        if (then != null) {
            then.run();
        }
    }

    /** Takes the edit lock over from another user. */
    public void overrideLock() {
        noteState.lockedByOther = false;
        editLockGuid = getNoteGuid();
    }

    protected void startRteConversion(String reason, boolean userInitiated, boolean needsLock) {
        LOGGER.info("startRteConversion: " + reason);
        convertToRte(userInitiated, needsLock);
    }

    /** Converts the note to the rich-text format; the editors that can override it. */
    protected void convertToRte(boolean userInitiated, boolean needsLock) {
    }

    /** The editor is back after the note was refreshed. */
    protected void onEditorResumed() {
        updateUi();
    }

    public void tryLockNote(boolean showDialog) {
        if (!isNoteLockEnabled()) {
            return;
        }
        editLockGuid = getNoteGuid();
        if (isLockedForEdit() && showDialog) {
            handleAlreadyLocked();
        }
    }

    public void startObserving() {
        if (mContext != null && mNoteUri != null) {
            mContext.getContentResolver().registerContentObserver(mNoteUri, false, noteObserver);
        }
    }

    public void stopObserving() {
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(noteObserver);
        }
    }

    public void scheduleRefresh(long delayMillis) {
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.postDelayed(refreshRunnable, delayMillis);
    }

    /** Shows the note's content anew in the editor. */
    public void refreshContent() {
        try {
            setRichTextFromNote(false);
        } catch (IOException e) {
            LOGGER.error("refreshContent: note unreadable", e);
        }
    }

    public void setPendingLink(Uri link) {
        pendingLink = link;
    }

    public void updateUi() {
        refreshOptionsMenu();
        updateActionBar();
    }

    /** The note was converted to the rich-text format: its content shows anew. */
    public void onRteConverted() {
        noteState.rteNote = true;
        refreshContent();
    }

    public void showRteToast(String message, boolean isError, boolean isLong) {
        if (isError) {
            LOGGER.warn("showRteToast: " + message);
        }
        if (mContext != null) {
            Toast.makeText(mContext, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /** Loads the draft and the row of the open note in the background, shows it (the note is ready then), then runs then. */
    public void loadDraft(final Runnable then) {
        queueTask(new BackgroundTask() {
            @Override
            public Boolean doInBackground() throws Exception {
                createDraft(false);
                loadNoteState(false); // the note's row, as the note's menu reads it
                return Boolean.TRUE;
            }

            @Override
            protected void onComplete() {
                if (mDraft != null && titleField != null && !TextUtils.isEmpty(mDraft.getMetaInfo().getTitle())) {
                    noteTitle = mDraft.getMetaInfo().getTitle();
                    titleField.setText(noteTitle);
                }
                initNoteHeaderView();
                refreshContent();
                noteReady = true; // the note shows: the export task of its menu checks this
                if (mIsNewNote) {
                    mHandler.sendEmptyMessage(207); // a new note's draft is ready
                }
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    /**
     * Loads the note anew, then runs then. Changes in the editor hold the reload off unless it is
     * forced; keepEditing keeps the draft being edited.
     */
    public void reloadNote(boolean force, boolean keepEditing, Runnable then) {
        if (!force && mDirty) {
            return;
        }
        if (!keepEditing) {
            resetDraft(null);
        }
        loadDraft(then);
    }

    public void reloadNote(String reason, boolean force, boolean keepEditing) {
        LOGGER.info("reloadNote: " + reason);
        reloadNote(force, keepEditing, null);
    }

    /** Drops the draft and its changes. */
    public void resetDraft(Runnable then) {
        mDraft = null;
        onModifiedChanged(false);
        if (then != null) {
            then.run();
        }
    }

    /** The changes are dropped: the note comes back as stored, its title and its content. */
    public void onDiscardFinished() {
        mSaveRequested = false;
        noteTitle = null;
        reloadNote(true, false, this::updateToolbarTitle);
        refreshOptionsMenu();
        refreshToolbar();
    }

    public void cleanUp() {
        stopObserving();
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.removeCallbacks(refreshTimeoutRunnable);
        hideProgressDialog();
    }

    public void applyDarkMode(boolean dark) {
        darkMode = dark;
        switchDarkMode(dark);
        refreshComposer();
    }

    /** Tells the editor's own content about the theme; the editors that theme it override it. */
    public void switchDarkMode(boolean dark) {
    }

    public Appearance getAppearance() {
        return new Appearance(darkMode ? "dark" : "light");
    }

    public boolean isSupportedAttachment(Uri uri, String mimeType) {
        return canAttachFile2(uri, mimeType, -1);
    }

    /** Whether the editor takes the file (its size -1 when unknown) as an attachment. */
    protected boolean canAttachFile2(Uri uri, String mimeType, long size) {
        return uri != null && !TextUtils.isEmpty(mimeType);
    }

    /** The file name attachFile was given, which handleAttachment gives the resource. */
    private String attachingName;

    /** Attaches the file at uri to the note. */
    public void attachFile(Uri uri, int position, String displayName, String mimeType, long size) {
        attachingName = displayName;
        if (handleAttachment(uri, mimeType)) {
            onContentChanged();
        }
    }

    /**
     * Builds {@link #mDraft} for the open note, unless one stands and force is off. An existing
     * note's meta info comes from its row of notes (linked_notes for a linked note); a new note
     * gets a fresh guid and the notebook, title and tags the fragment's intent gives (else the
     * account's default notebook). The content file is the note's content.enml; the attachments
     * are the note's rows of resources (linked_resources).
     */
    public void createDraft(boolean force) throws Exception {
        if (mDraft != null && !force) {
            return;
        }
        final com.evernote.client.AbstractAccount account = getAccount();
        final boolean linked = mIsLinked;
        app.draft.NoteIntent intent = app.draft.NoteIntent.from(getPendingIntent());
        if (TextUtils.isEmpty(getNoteGuid())) {
            setNoteGuid(com.evernote.Evernote.generateUuid());
        }
        final String guid = getNoteGuid();
        com.evernote.note.composer.draft.NoteMetaInfo metaInfo = new com.evernote.note.composer.draft.NoteMetaInfo();
        metaInfo.setGuid(guid).setUserId(account);
        ArrayList<String> tagNames = intent.getTagNames();
        String title = intent.getTitle();
        try (android.database.Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT notebook_guid, title, created, source, source_url, source_app, author, content_class FROM "
                        + (linked ? "linked_notes" : "notes") + " WHERE guid=?", new String[] {guid})) {
            if (c.moveToFirst()) {
                metaInfo.setNotebookGuid(c.getString(0), linked).setCreated(c.getLong(2));
                mNotebookGuid = c.getString(0); // the stored note's notebook, as the pickers preselect it
                metaInfo.setSource(c.getString(3)).setSourceUrl(c.getString(4)).setSourceApplication(c.getString(5)).setAuthor(c.getString(6));
                if (c.getString(7) != null) {
                    metaInfo.setContentClass(share.NoteType.fromValue(c.getString(7)));
                }
                title = c.getString(1);
                tagNames = noteHelper != null ? noteHelper.getTagNames(0) : null;
            } else {
                String notebookGuid = !TextUtils.isEmpty(mNotebookGuid) ? mNotebookGuid : intent.getNotebookGuid();
                metaInfo.setNotebookGuid(!TextUtils.isEmpty(notebookGuid) ? notebookGuid : account.info().getDefaultNotebookGuid(), linked);
            }
        }
        metaInfo.setTitle(!TextUtils.isEmpty(noteTitle) ? noteTitle : title);
        java.io.File content = new java.io.File(account.getLinkedProvider().getNotePath(guid, linked, true), "content.enml");
        mDraft = new NoteDraft(metaInfo, content, tagNames, true, new java.util.concurrent.Callable<List<DraftResource>>() {
            @Override
            public List<DraftResource> call() throws Exception {
                List<DraftResource> resources = new ArrayList<>();
                try (android.database.Cursor c = account.getDatabase().getReadableDatabase().query(
                        linked ? "linked_resources" : "resources", null, "note_guid=?", new String[] {guid}, null, null, null)) {
                    while (c.moveToNext()) {
                        DraftResource resource = new DraftResource(c, linked);
                        if (resource.getUri() == null && resource.getHexHash() != null) { // synced down: the hash-named file of the note's folder
                            resource.setUri(Uri.fromFile(new java.io.File(account.getLinkedProvider().getNotePath(guid, linked, false),
                                    account.getLinkedProvider().getResourceFileName(resource.getHexHash()))));
                        }
                        resources.add(resource);
                    }
                }
                return resources;
            }
        });
    }

    protected ChangeChecker createChangeChecker() {
        return createDraftHelper();
    }

    protected void onModifiedChanged(boolean isModified) {
        mDirty = isModified;
    }

    /** The first change of the note: the editors count a modified note as edited, and the edit mode's UI follows. */
    public void onContentChanged() {
        if (!mDirty) {
            onModifiedChanged(true);
            setEditModeUi(true);
        }
    }

    /** Hooks of the edit cycle; the editors override them. */
    protected void onEditRequested() {
    }

    public void exitEditMode() {
    }

    protected void onEditFinished() {
    }

    protected void requestExit() {
    }

    /** @return true when the editable state was refreshed */
    protected boolean onRefreshEditable() {
        return false;
    }

    protected void refreshEditControls() {
    }

    protected void clearEditorState() {
    }

    protected void registerEditorCallbacks() {
    }

    protected void registerDropTargets() {
    }

    protected void refreshComposer() {
    }

    protected void flushComposer() {
    }

    protected void flushComposer(Runnable runnable) {
        flushComposer();
        runnable.run();
    }

    protected void startRichText() {
    }

    protected boolean isLegacyEditor() {
        return true;
    }

    protected void initLegacyEditor() {
    }

    protected void startWebViewStyleEditing(boolean showKeyboard) {
    }

    public boolean isRichTextToolbarEnabled2() {
        return false;
    }

    public boolean isPending() {
        return false;
    }

    /** Note edit-lock hooks; the lock is off unless an editor turns it on. */
    protected boolean isNoteLockEnabled() {
        return false;
    }

    protected boolean isLockedForEdit() {
        return false;
    }

    protected void onResumeLockCheck() {
    }

    protected void handleNoteLockTimeout2() {
    }

    protected void handleAlreadyLocked() {
    }

    public void onPrepareSave() {
    }

    /** @return true when the editor saved by itself */
    protected boolean handleCustomSave() {
        return false;
    }

    /** Tells the callback how the run ended, after closing the progress dialog when one was shown. */
    protected void runWithDefaultCallback(boolean showProgress, boolean success, NoteSaver.Listener callback) {
        if (showProgress) {
            hideProgressDialog();
        }
        if (callback != null) {
            if (success) {
                callback.onSaveSucceeded();
            } else {
                callback.onSaveAborted(null);
            }
        }
    }

    /** Hands the draft's stored content to the editor and returns it; a note never saved has none. */
    protected String setRichTextFromNote2(Map<String, Attachment> newResources, boolean skipInk) throws IOException {
        if (mDraft == null || !isNoteSaved()) {
            return null;
        }
        String content = new ShareContent().getEnml();
        try {
            applyContent(content);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return content;
    }

    protected void setRichTextFromNote(boolean skipInk) throws IOException {
        setRichTextFromNote2(null, skipInk);
    }

    protected String getNoteContent(Map<String, Attachment> newResources) throws IOException {
        return setRichTextFromNote2(newResources, false);
    }

    protected void applyContent(String content) throws Exception {
    }

    protected void discardChangesAndExitEditMode() throws IOException {
        setRichTextFromNote(true);
        onModifiedChanged(false);
        exitEditMode();
    }

    protected void reclip(String clipSource) {
    }

    /** Adds attachments the draft holds that are not saved yet; the editors that keep such ones override it. */
    protected void addUnsavedAttachments(ArrayList<Attachment> attachments, ArrayList<AttachmentHelper.Info> infoToDraw) {
    }

    /** Blocks until an attachment can be added to the note; the editors that load late override it. */
    protected void awaitNoteReadyForAttachment() throws InterruptedException {
    }

    /** Total size in bytes of the draft's resources. */
    protected long getAttachmentSize() {
        long size = 0;
        NoteDraft draft = mDraft;
        if (draft != null) {
            try {
                List<DraftResource> resources = draft.getResources(false);
                if (resources != null) {
                    for (DraftResource resource : resources) {
                        if (resource.mLength > 0) {
                            size += resource.mLength;
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.error("getAttachmentSize: resources unreadable", e);
            }
        }
        return size;
    }

    protected long getRteResourceSize() {
        return getAttachmentSize();
    }

    /**
     * Adds the file at uri to the draft as one of its resources: its body is copied into the note's folder, named by
     * the hex of its MD5 hash, and it takes its mime type (the file's when none is given), size and the file name
     * attachFile was given; the draft's save makes it a row of resources (linked_resources for a linked note). The
     * CE editor places it in the note and tells its page of it.
     *
     * @return true when the picked attachment was taken
     */
    protected boolean handleAttachment(Uri uri, String mimeType) {
        NoteDraft draft = mDraft;
        if (uri == null || draft == null) {
            return false;
        }
        try {
            java.io.File dir = new java.io.File(getAccount().getLinkedProvider().getNotePath(getNoteGuid(), mIsLinked, true));
            java.io.File body = java.io.File.createTempFile("attachment", null, dir);
            try (java.io.InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                com.evernote.util.BitmapFileUtil.copyStreamToFile(in, body);
            }
            byte[] hash;
            try (java.io.FileInputStream hashIn = new java.io.FileInputStream(body)) {
                hash = com.evernote.android.edam.EDAMHashUtil.hash(hashIn);
            }
            java.io.File file = new java.io.File(dir, getAccount().getLinkedProvider().getResourceFileName(
                    com.evernote.android.edam.EDAMHashUtil.bytesToHex(hash)));
            if (!body.renameTo(file)) {
                throw new IOException("handleAttachment: " + file + " not written");
            }
            DraftResource resource = new DraftResource(Uri.fromFile(file), hash,
                    TextUtils.isEmpty(mimeType) ? com.evernote.util.MimeTypes.getMimeType(uri, mContext) : mimeType);
            resource.mNoteGuid = getNoteGuid();
            resource.mIsLinked = mIsLinked;
            resource.mFileName = attachingName;
            resource.mLength = file.length();
            com.evernote.note.composer.richtext.ce.AttachmentCe attachment =
                    new com.evernote.note.composer.richtext.ce.AttachmentCe(mContext, 0, null, resource, false);
            draft.getResources(false).add(attachment);
            if (mEditTextContent instanceof com.evernote.note.composer.richtext.RichTextComposerCe) {
                ((com.evernote.note.composer.richtext.RichTextComposerCe) mEditTextContent).insertAttachment(attachment);
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("handleAttachment: " + uri + " not attached", e);
            return false;
        }
    }

    /** Opens a link picked in the note. */
    public void onAttachmentPicked(Uri link, String ceReference) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, link));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("onAttachmentPicked: no app for " + ceReference, e);
        }
    }

    protected void onCancelDecryptDialog(EditText editText) {
    }

    public void hideProgressDialog() {
        ProgressDialog dialog = mProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mProgressDialog = null;
    }

    /** Released once the open note has loaded. */
    public final CountDownLatch noteLoadedLatch = new CountDownLatch(1);
    /** Shows and activates the note body editor; its view is the composer once the views are bound. */
    public final com.evernote.note.composer.richtext.AttachmentHelper editorHelper =
            new com.evernote.note.composer.richtext.AttachmentHelper();
    /** Set once the editor was activated (by a touch); cleared when the editor loses focus. */
    public boolean isFromSavedState;
    /** Holds the upsell banner shown under the note, when the note layout offers one. */
    public ViewGroup upsellContainer;
    /** A sync of the note follows the next save (the done button asks for it). */
    public boolean isSyncPending;
    /** On while a voice recording for this note is running. */
    public boolean isRecordingInProgress;
    /** The content uri an edit of the current attachment gave back, waiting for the note to load. */
    public Uri replaceAttachmentResult;
    /** Where the next camera snapshot for the note goes. */
    public Uri snapshotUri;
    /** Attachments picked and not yet added to the note, in the order they were picked. */
    public final java.util.ArrayDeque<Attachment> pendingAttachments = new java.util.ArrayDeque<>();

    /** Told the answer of a confirmation. */
    public interface ConfirmListener {
        void onResult(boolean confirmed);
    }

    /** A confirmation asked of the user; the listener hears the answer. */
    public static class ConfirmCallback {
        public final ConfirmListener listener;

        public ConfirmCallback(ConfirmListener listener) {
            this.listener = listener;
        }
    }

    /**
     * What a save started for handwriting added to the editor goes on with: the save's listener,
     * whether the note closes after it and whether editing finishes once the save has started.
     */
    public static class NoteSaveCallback {
        public final NewNoteFragment<?> fragment;
        public final boolean exit;
        public final boolean finish;
        public final NoteSaver.Listener draft;

        public NoteSaveCallback(NewNoteFragment<?> fragment, boolean exit, boolean finish, NoteSaver.Listener draft) {
            this.fragment = fragment;
            this.exit = exit;
            this.finish = finish;
            this.draft = draft;
        }
    }

    /**
     * What a save started for a voice recording added to the editor goes on with: the save's
     * listener, whether the note closes after it and whether the host activity finishes then.
     */
    public static class VoiceRecordingCallback {
        public final NewNoteFragment<?> fragment;
        public final android.app.Activity host;
        public final boolean force;
        public final boolean closeAfterSave;
        public final NoteSaver.Listener note;

        public VoiceRecordingCallback(NewNoteFragment<?> fragment, android.app.Activity host, boolean force,
                                      boolean closeAfterSave, NoteSaver.Listener note) {
            this.fragment = fragment;
            this.host = host;
            this.force = force;
            this.closeAfterSave = closeAfterSave;
            this.note = note;
        }
    }

    /**
     * Hears the metadata of a Google Drive file picked for the note and links the file into the
     * note on the UI thread; null metadata (no file came back) is reported there as a failure.
     */
    public static class DriveFileCallback {
        public final NewNoteFragment<?> fragment;

        public DriveFileCallback(NewNoteFragment<?> fragment) {
            this.fragment = fragment;
        }

        public void onResult(com.google.android.gms.drive.Metadata metadata) {
            fragment.mHandler.post(new DriveFileLinkRunnable(this, metadata));
        }
    }

    /** An attachment to open once its content uri is known, and the view it was tapped in. */
    public static class AttachmentViewer {
        public final NewNoteFragment<?> fragment;
        public final Attachment attachment;
        public final android.view.View view;

        public AttachmentViewer(NewNoteFragment<?> fragment, Attachment attachment, android.view.View view) {
            this.fragment = fragment;
            this.attachment = attachment;
            this.view = view;
        }
    }

    /** Tracks a step of the document-search upsell shown for a file in the note. */
    public static void trackSawFile(NewNoteFragment<?> fragment, String action) {
        com.evernote.client.tracker.Tracker.trackEvent("upsell", action, "ctxt_docSearch_sawFile", fragment.getNoteGuid());
    }

    /** The analytics name of the screen the note shows in. */
    public String getGAName2() {
        return mActivity != null ? mActivity.getGAName() : getFragmentName();
    }

    /** A plain note, edited as text: no mind map, clip or other special format. */
    public boolean isStandardNote() {
        NoteType type = getNoteType();
        return type == NoteType.NORMAL || type == NoteType.DEFAULT;
    }

    /** An edit lock was asked for by this editor. */
    public boolean hasLockCallback() {
        return editLockGuid != null;
    }

    /** The editor saves only on request (no automatic saves), so nothing is saved by itself. */
    public boolean shouldSkipSave() {
        return !isAutoSaveEnabled();
    }

    /** The note's state changed elsewhere (a broadcast): what the editor may do is read anew. */
    public void handleStateChange() {
        noteCapabilities.canAcquireLock = isNoteLockEnabled() && !isEditingDisabled();
    }

    /** Shows the note's state anew: menu, toolbar and edit controls. */
    public void refreshViews() {
        updateUi();
        refreshEditControls();
    }

    /** The done button: saves the changes (syncing after when a sync is pending) and goes back to reading. */
    public void onDoneAction() {
        if (needsSave()) {
            saveAndSync(false, false, null, isSyncPending);
        }
        switchEditorMode(true, false);
        exitEditMode();
    }

    /** A note saved for the first time with a sync pending tells the user it was saved. */
    public boolean shouldShowSuccessDialog2() {
        return isSyncPending && mIsNewNote;
    }

    /** Shows the progress dialog with the given id. */
    public void showProgress(int dialogId) {
        betterShowDialog(dialogId);
    }

    /**
     * Saves the draft in the background; the listener hears how it ended.
     * @return true when a save was started, false when there was nothing to save
     */
    public boolean saveDraft(boolean showProgress, boolean finishAfter, NoteSaver.Listener listener) {
        if (!needsSave()) {
            return false;
        }
        performSave(finishAfter, showProgress, listener);
        return true;
    }

    /**
     * Puts the content an edit of the current attachment gave back into that attachment.
     * @return the message to show, or -1 for none
     */
    public int handleReplaceAttachmentResult() {
        Uri result = replaceAttachmentResult;
        replaceAttachmentResult = null;
        if (result == null || mCurrentAttachment == null) {
            return R.string.unknown_error;
        }
        mCurrentAttachment.setUri(result);
        onContentChanged();
        return -1;
    }

    /** Queues a picked attachment for the note and adds the next one waiting. */
    public void prepareAttachment(Uri uri, int type, String title, String mimeType, long size, String guid) {
        try {
            Attachment attachment = new Attachment(mContext, uri, type, title, mimeType, size, null, null);
            if (guid != null) {
                attachment.mGuid = guid;
            }
            synchronized (pendingAttachments) {
                pendingAttachments.add(attachment);
            }
            processNextAttachment();
        } catch (IOException e) {
            LOG.errorWithThrowable("prepareAttachment(): can't read " + uri, e);
            com.evernote.util.ToastUtils.showWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, 0);
        }
    }

    /** Adds the next attachment waiting to the note, if any. */
    public void processNextAttachment() {
        Attachment next;
        synchronized (pendingAttachments) {
            next = pendingAttachments.poll();
        }
        if (next != null) {
            attachFile(next.getUri(), 0, next.mFileName, next.mMime, next.mLength);
        }
    }

    /** Opens the note's images in the gallery at the image with the given uri, else at index. */
    public void openGallery(Uri uri, int index) {
        Attachment picked = null;
        for (Attachment attachment : getAttachments()) {
            if (uri != null && uri.equals(attachment.getUri())) {
                picked = attachment;
                break;
            }
        }
        startSlideshow(picked, index);
    }

    /** Keeps the uri the next camera snapshot for the note goes to. */
    public void storeSnapshotUri(Uri uri) {
        snapshotUri = uri;
    }

    /** The application's context, which outlives the fragment's activity. */
    public Context getAppContext() {
        return com.evernote.Evernote.getAppContext();
    }

    /**
     * Shows richText (note content) in the editor; the note counts as changed when it differs from
     * savedContent (the content stored for the note, null for none). The callback, when given, is
     * told once the content is in the editor.
     */
    public void setRichText(String richText, Map<String, Attachment> newResources, String savedContent,
                            RichTextComposer.ContentCallback callback) {
        try {
            applyContent(richText);
        } catch (Exception e) {
            LOG.errorWithThrowable("setRichText(): editor didn't take the content", e);
            return;
        }
        if (!TextUtils.equals(richText, savedContent)) {
            onContentChanged();
        }
        if (callback != null) {
            callback.onContentReady();
        }
    }

    /** Shows plain text as the note's content, one paragraph. */
    public void setRichTextContent(String text) {
        setRichText(RichTextComposer.toRichText("<div>" + TextUtils.htmlEncode(text) + "</div>"), null, null, null);
    }

    /** Tracks an action taken on the note screen, by its id. */
    public void reportEvent(int eventId) {
        com.evernote.client.tracker.Tracker.trackEvent("note", "action", getGAName2(), (long) eventId);
    }

    /**
     * The intent that opens a work chat message about the open note: a new thread when newThread
     * is set, with the given recipients (null for none); requestCode is the result's.
     */
    public Intent createMessageIntent(com.evernote.messaging.recipient.RecipientItem[] recipients, int requestCode,
                                      boolean newThread) {
        com.evernote.messaging.MessageComposerIntent.ComposerIntentBuilder builder =
                new com.evernote.messaging.MessageComposerIntent.ComposerIntentBuilder(mActivity);
        builder.setNewThread(newThread);
        builder.setContextType(messagestore.ContextType.NOTE.getValue());
        builder.setNoteGuid(getNoteGuid());
        builder.setNotebookGuid(getNotebookGuid());
        builder.setIsLinked(isLinked());
        builder.setIsBusiness(isBusiness());
        builder.setTitle(getNoteTitle());
        builder.setRecipients(recipients);
        builder.setRequestCode(requestCode);
        return builder.build();
    }

    /** The notebook name, workspace name and linked flag the header of a new note starts with, when the opening screen gives them. */
    public String presetTitle;
    public String presetSubtitle;
    public boolean presetExtra;
    /** The banner telling of a newer version of the note on the server, when the note layout holds one. */
    public android.view.View newerVersionBanner;

    /**
     * Reads the open note's state (its row) from the store, anew when refresh is set.
     * @return false when the note's state can't be had
     */
    public boolean loadNoteState(boolean refresh) {
        synchronized (noteHelperLock) {
            if (noteHelper == null || refresh) {
                noteHelper = createNoteHelper();
            }
            return noteHelper != null;
        }
    }

    /**
     * Gives the draft the account's default notebook when it has none.
     * @return false when there is no draft or no notebook for it
     */
    public boolean ensureNotebookSelected() {
        NoteDraft draft = mDraft;
        if (draft == null) {
            return false;
        }
        com.evernote.note.composer.draft.NoteMetaInfo metaInfo = draft.getMetaInfo();
        if (TextUtils.isEmpty(metaInfo.getNotebookGuid()) && !TextUtils.isEmpty(draftNotebookGuid)) {
            metaInfo.setNotebookGuid(draftNotebookGuid, mIsLinked);
        }
        if (TextUtils.isEmpty(metaInfo.getNotebookGuid())) {
            metaInfo.setNotebookGuid(getAccount().info().getDefaultNotebookGuid(), false);
        }
        return !TextUtils.isEmpty(metaInfo.getNotebookGuid());
    }

    /** Shows the draft's note in the note header: its row, its notebook and its guid. */
    public void initNoteHeaderView() {
        if (mNoteHeaderView == null || mDraft == null) {
            return;
        }
        if (TextUtils.isEmpty(notebookName) && mDraft.getMetaInfo().getNotebookGuid() != null) {
            notebookName = getAccount().getProviderCache().getNotebookName(mDraft.getMetaInfo().getNotebookGuid(), mIsLinked);
        }
        // The header reads the note's row (its tags and permissions; none yet for a new note).
        Intent arguments = getFragmentIntent() != null ? new Intent(getFragmentIntent()) : new Intent();
        mNoteHeaderView.bind(noteHelper != null ? noteHelper : createNoteHelper(), arguments, null);
        mNoteHeaderView.setNoteInfo(getAccount(), mDraft.getMetaInfo().getNotebookGuid(), notebookName, workspaceName,
                mIsLinked, 0);
        mNoteHeaderView.noteGuid = mDraft.getMetaInfo().getGuid(); // the note that the header's tag screen tags
    }

    /** Leaves the draft: the note is no longer watched, and with discard set the draft is dropped. */
    public void exitDrafts(boolean discard) {
        stopObserving();
        if (discard) {
            resetDraft(null);
        }
    }

    /** Drops the note that was never saved, with its draft and the saves asked for; the caller closes the screen. */
    public void discardUnsavedNoteAndExit2() {
        mSaveRequested = false;
        exitDrafts(true);
    }

    /** The newer-version banner shows. */
    public boolean hasVisibleBanner() {
        return newerVersionBanner != null && newerVersionBanner.getVisibility() == android.view.View.VISIBLE;
    }

    public void setBannerVisible(boolean visible) {
        if (newerVersionBanner != null) {
            newerVersionBanner.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** Keeps a picked document readable after the picker's grant ends. */
    public void secureAttachment(Attachment attachment) {
        Uri uri = attachment.getUri();
        if (uri != null && android.provider.DocumentsContract.isDocumentUri(mContext, uri)) {
            try {
                mContext.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                LOG.warnWithThrowable("secureAttachment(): no lasting grant for " + uri, e);
            }
        }
    }

    /**
     * Adds the attachment to the note, puts the tags given on the note and attaches the files at
     * paths after it (tags and paths null for none); the attachment counts as processed then.
     */
    public io.reactivex.Completable copyAttachment(final Attachment attachment, final String[] tags, final String[] paths) {
        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                NoteDraft draft = mDraft;
                if (tags != null && draft != null && draft.getTagNames() != null) {
                    for (String tag : tags) {
                        if (!draft.getTagNames().contains(tag)) {
                            draft.getTagNames().add(tag);
                        }
                    }
                }
                attachFile(attachment.getUri(), 0, attachment.mFileName, attachment.mMime, attachment.mLength);
                if (paths != null) {
                    for (String path : paths) {
                        java.io.File file = new java.io.File(path);
                        attachFile(Uri.fromFile(file), 0, file.getName(),
                                java.net.URLConnection.guessContentTypeFromName(file.getName()), file.length());
                    }
                }
                attachment.setProcessed(true);
            }
        });
    }

    /** An attachment action has ended: its progress dialog closes and the next attachment waiting is added. */
    public void endAction() {
        hideProgressDialog();
        processNextAttachment();
    }

    /** The voice recording panel of the editor, while it is open. */
    public app.recording.RecordingPanel voiceRecorder;
    /** A save waits for the voice recording being added to the note. */
    public boolean isAwaitingRecording;
    /** Off while a live transcription runs, so that no voice recording starts beside it. */
    public boolean audioRecordingEnabled = true;

    public void setAudioRecordingEnabled(boolean enabled) {
        audioRecordingEnabled = enabled;
    }

    /** The files the opening intent shares went into the new note (once: not again when its draft reloads). */
    private boolean sharedFilesAttached;

    /**
     * Message 207 comes once a new note's draft is ready: the files the opening intent shares (such as a library
     * file's "Create a note with this") are attached first, as a picked file is; a note opened to attach something
     * (note type 7) offers the attach menu then; an audio note (type 2) opens the recording panel and records.
     */
    @Override
    protected boolean handleFragmentMessage(android.os.Message message) {
        boolean firstReady = message.what == 207 && !sharedFilesAttached;
        if (firstReady) {
            sharedFilesAttached = true;
            String title = getPendingIntent().getStringExtra("ATTACHMENT_TITLE"); // a library file's own name
            for (com.evernote.util.ShareUriExtractor.ShareItem item : com.evernote.util.ShareUriExtractor.getShareItems(getPendingIntent())) {
                attachFile(item.uri, 0, TextUtils.isEmpty(title) ? com.evernote.util.BitmapFileUtil.getFileName(mContext, item.uri) : title,
                        item.mimeType, com.evernote.util.BitmapFileUtil.getLength(mContext, item.uri));
            }
        }
        int type = firstReady ? app.draft.NoteIntent.from(getPendingIntent()).getType() : 0;
        if (type == 2 && getView() instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) getView();
            android.view.View panel = LayoutInflater.from(root.getContext()).inflate(R.layout.recording_panel, root, false);
            root.addView(panel);
            voiceRecorder = new app.recording.RecordingPanelController(this, panel);
            voiceRecorder.show(root);
            voiceRecorder.startRecording(getAppContext(), null, null, 0);
            return true;
        }
        if (type != 7) {
            return super.handleFragmentMessage(message);
        }
        try {
            new NoteAttachmentDialogTask(this).run();
        } catch (Exception e) {
            LOG.errorWithThrowable("handleFragmentMessage(): attach menu not shown", e);
        }
        return true;
    }

    /** Stops the recording panel's recording and adds the recorded file to the note. */
    public void stopAudioRecording() {
        java.io.File file = voiceRecorder.stopRecording(getAppContext());
        if (file != null) {
            new AudioAttachRunnable(new AudioFinalizer(this, null), Uri.fromFile(file), file.getName(), file.length()).run();
        }
    }

    /** Has the editor page insert the HTML at the caret (the CE editor only). */
    public void insertHtml(String html) {
        if (mEditTextContent instanceof com.evernote.note.composer.richtext.RichTextComposerCe) {
            ((com.evernote.note.composer.richtext.RichTextComposerCe) mEditTextContent).getBridge().execute(
                    new com.evernote.note.composer.richtext.ce.CeJavascriptCommand.Builder(
                            com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.INSERT_HTML).setData(html),
                    true, null);
        }
    }

    /** Has the editor page put a link to the url at the caret, the url as its text (the CE editor only; no url, no link). */
    public void insertLink(String url) {
        if (mEditTextContent instanceof com.evernote.note.composer.richtext.RichTextComposerCe && !TextUtils.isEmpty(url)) {
            ((com.evernote.note.composer.richtext.RichTextComposerCe) mEditTextContent).getCeBridge().createLink(url, url);
        }
    }

    /** An attachment on its way into the note. */
    public class AttachmentItem {
        private final Attachment attachment;

        AttachmentItem(Attachment attachment) {
            this.attachment = attachment;
        }

        /** Adds the attachment when subscribed to and completes once it is in the note. */
        public io.reactivex.Completable asCompletion() {
            return copyAttachment(attachment, null, null);
        }
    }

    public AttachmentItem buildAttachmentItem(Attachment attachment) {
        return new AttachmentItem(attachment);
    }

    /** Bytes the note takes: its content and its attachments. */
    public long getTotalContentLength() {
        String content = mDraft != null ? mDraft.getNoteContent() : null;
        return getAttachmentSize() + (content != null ? content.length() : 0);
    }

    /** The largest note, in bytes, the account may store. */
    public long maxContentSize() {
        return getAccount().info().getMaxNoteSize();
    }

    /** The voice recording at uri goes into the note. */
    public void onAudioAdded(Uri uri) {
        attachFile(uri, 0, uri.getLastPathSegment(), getAppContext().getContentResolver().getType(uri),
                com.evernote.util.BitmapFileUtil.getLength(getAppContext(), uri));
    }

    /** Runs the save that waited for a voice recording to be added. */
    public void flushPendingSave() {
        if (mSaveRequested) {
            saveNoteAsync(false, false);
        }
    }

    /** Opens the attachment, whose content uri is set, from the view it was tapped in. */
    public void viewAttachment2(Attachment attachment, android.view.View view) {
        viewAttachment(attachment, false);
    }

    /** Runs the decrypted text of the note's encrypted span (the decrypt dialog's result) in the editor; the editors override it. */
    protected void runScript(String script) throws Exception {
    }

    /** Sets the CE editor up; the CE editors override it. */
    protected void initCeEditor() {
    }

    /** The icon the toolbar's back button shows, when the editor sets one. */
    protected android.graphics.drawable.Drawable backButtonIcon;
    /** The notebook the note goes to forbids new notes. */
    public boolean notebookRestricted;
    /** The notebook (its guid on the service) the draft goes to, when the editor was opened for one. */
    public String draftNotebookGuid;

    /** The note belongs to another account than the one signed in. */
    public boolean isDifferentAccount() {
        com.evernote.client.AbstractAccount current = com.evernote.util.ServiceLocator.accountManager().getAccount();
        return current != null && getAccount() != null && current.getUserId() != getAccount().getUserId();
    }

    /**
     * Handles a note that can't be edited here.
     * @return whether editing may go on
     */
    protected boolean handleReadOnlyNote() {
        return !isReadOnly();
    }

    /** Shows the message in a dialog with an OK button. */
    public void showErrorDialog(int messageId) {
        if (!isAttachedToActivity()) {
            return;
        }
        new android.app.AlertDialog.Builder(mActivity).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Posts runnable (the clipper upsell) when the note holds links and the account has no clipped
     * notes yet; with clipped notes the upsell counts as shown.
     */
    protected void scheduleClipperUpsell(Runnable runnable) {
        if (mEditTextContent instanceof com.evernote.note.composer.richtext.RichTextComposerCe) {
            new com.evernote.note.composer.richtext.ClipperUpsellScheduler(
                    (com.evernote.note.composer.richtext.RichTextComposerCe) mEditTextContent, runnable).run();
        }
    }

    /** The draft's callbacks: its change check, the resources it holds and whether it takes attachments. */
    public class DraftCallbacks extends DraftInterface {
        public List<DraftResource> getDraftResources() throws IOException {
            NoteDraft draft = mDraft;
            return draft != null ? draft.getDraftResources() : null;
        }

        public boolean canAttachResources() {
            return !isReadOnly();
        }
    }

    /** The draft's callbacks for this editor. */
    protected DraftInterface createDraftHelper() {
        return new DraftCallbacks();
    }

    /** The save button: leaves editing and saves the note. */
    protected void saveNote3() {
        exitEditMode();
        saveNoteAsync(false, true);
    }

    /** Adds the editor's own views to its layout (root) once that is built; the editors override it. */
    protected void addCardViewToLayout(ViewGroup root) {
    }

    /** Restores what the editor's own views kept of the saved state; the editors override it. */
    public void restoreCardState(Bundle savedInstanceState) {
    }

    /** Fills the editor's views with the note once the view stands; saved is the saved state, if any. */
    protected void onLoadContent(Bundle saved, boolean fromSavedState) {
    }

    /** The view the note is edited in. */
    protected android.view.View getComposerView() {
        return mEditTextContent;
    }

    /**
     * Work that sets the editor up for the open note: {@link #doInBackground} runs off the main
     * thread, then {@link #onReady} on it when that returned true (see {@link #runInitTask}).
     */
    public abstract static class NoteInitTask {
        public abstract boolean doInBackground() throws Exception;

        public abstract void onReady();
    }

    /** Runs the init task after the tasks queued before it; a failed task is only logged. */
    public void runInitTask(final NoteInitTask task) {
        queueTask(new BackgroundTask() {
            private boolean ready;

            @Override
            public Boolean doInBackground() throws Exception {
                ready = task.doInBackground();
                return ready;
            }

            @Override
            protected void onComplete() {
                if (ready && !fragmentDestroyed) {
                    task.onReady();
                }
            }
        });
    }

    /** How the note is opened: with forceNew it is opened anew, dropping what an earlier open held. */
    public static class LoadOptions {
        public boolean forceNew;

        public boolean isForceNew() {
            return forceNew;
        }
    }

    public final LoadOptions loadOptions = new LoadOptions();

    /** Guids of the notes whose drafts an editor holds, so that two editors don't write one draft. */
    private static final java.util.Set<String> LOCKED_DRAFTS = new java.util.HashSet<>();
    /** How often this editor took the draft lock of its note; 0 while it holds none. */
    public int lockAcquireCount;

    /**
     * Takes the draft lock of the open note (once more, when this editor holds it already).
     * @return false when another editor holds it
     */
    public boolean runExclusive() {
        String guid = getNoteGuid();
        synchronized (LOCKED_DRAFTS) {
            if (lockAcquireCount == 0 && guid != null && !LOCKED_DRAFTS.add(guid)) {
                return false;
            }
            lockAcquireCount++;
            return true;
        }
    }

    /** Gives the draft lock of the open note back. */
    public void releaseDraftLock() {
        synchronized (LOCKED_DRAFTS) {
            if (lockAcquireCount > 0) {
                LOCKED_DRAFTS.remove(getNoteGuid());
                lockAcquireCount = 0;
            }
        }
    }

    /**
     * Shows the conflict dialog when another user holds the note.
     * @return true when the dialog is shown, so the note isn't set up for editing
     */
    public boolean showConflictDialog() {
        if (!isLockedByOther()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleAlreadyLocked();
            }
        });
        return true;
    }

    /** The draft can be built now: the note's row is loaded, or the note is new and has none. */
    public boolean shouldCreateDraftNow() {
        return noteLoaded || mIsNewNote;
    }

    /** Reads the open note's row (title, source, content class) into {@link #mNote}. */
    public void createNoteObject() throws IOException {
        String guid = getNoteGuid();
        try (android.database.Cursor c = getAccount().getDatabase().getReadableDatabase().rawQuery(
                "SELECT title, source, content_class FROM " + (mIsLinked ? "linked_notes" : "notes") + " WHERE guid=?",
                new String[] {guid})) {
            if (c.moveToFirst()) {
                mNote = new Note(guid, c.getString(0), c.getString(1), c.getString(2));
            }
        }
    }

    /**
     * Whether the draft stands; with create set, a missing one is built first.
     */
    public boolean checkDraftReady(boolean create) throws Exception {
        if (mDraft == null && create) {
            createDraft(false);
        }
        return mDraft != null;
    }

    /** Marks the open note loaded, once. */
    public void setNoteIsLoaded() {
        if (!noteLoaded) {
            onNoteLoaded();
        }
    }

    /** The draft's attachments, and how the editor takes the note. */
    public class AttachmentManager {
        private final NoteDraft draft;

        AttachmentManager(NoteDraft draft) {
            this.draft = draft;
        }

        /** The note is edited as rich text (else in the web view as it stands). */
        public boolean isSrt() {
            return isRichTextSupported();
        }

        public NoteType noteType() {
            return getNoteType();
        }

        public List<DraftResource> getDraftResources() throws IOException {
            return draft.getDraftResources();
        }
    }

    /** The attachments of the draft; null while there is no draft. */
    public AttachmentManager getAttachmentManager() {
        NoteDraft draft = mDraft;
        return draft != null ? new AttachmentManager(draft) : null;
    }

    /** The resources as attachments, by their hex hash. */
    public Map<String, Attachment> buildAttachmentMap(List<DraftResource> resources) throws IOException {
        Map<String, Attachment> map = new java.util.LinkedHashMap<>();
        if (resources != null) {
            for (DraftResource res : resources) {
                Attachment attachment = res instanceof Attachment ? (Attachment) res
                        : new Attachment(mContext, res, 0, res.mFileName, res.mMime, res.mLength, null);
                map.put(res.getHexHash(), attachment);
            }
        }
        return map;
    }

    /** Shows the draft's stored content, with these attachments, in the editor. */
    public void setRichText(Map<String, Attachment> newResources) throws IOException {
        setRichTextFromNote2(newResources, false);
    }

    @Override
    public void onDestroy() {
        fragmentDestroyed = true;
        if (voiceRecorder != null) {
            voiceRecorder.onDestroy();
        }
        taskQueue.shutdown();
        releaseDraftLock();
        super.onDestroy();
    }
}
