package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.NoteDraftSaver;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.preferences.PreferenceKey;
import com.evernote.preferences.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import supplier.ContentSupplier;
import tiers.ConflictInfo;
import logging.TaggedLogger;

/**
 * A small note screen (quick note, quick reminder) whose unsaved fields are kept while it is paused and come back
 * when it opens again; saveNote stores the note in the chosen notebook (the account's default one unless picked),
 * cancelNote drops it. Subclasses name the kept fields (getPreferenceKeys), hand their values over
 * (createPreferenceStore) and show them again (reloadFromPreferenceStore).
 */
public abstract class AutoSavingNoteActivity extends EvernoteFragmentActivity {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(AutoSavingNoteActivity.class);

    private static final int REQUEST_PICK_NOTEBOOK = 2;
    private static final long AUTO_SAVE_INTERVAL_MS = 10 * 1000L;

    protected String notebookGuid;
    protected String notebookName;
    protected boolean isLinkedNotebook;
    protected boolean isSpaceNotebook;
    protected boolean pickInBusiness;
    protected String velviTraGuid;
    protected String velviTraNotebookGuid;

    private final Handler mAutoSaveHandler = new Handler(Looper.getMainLooper());
    private final AutoSaveCallback mAutoSaveCallback = new AutoSaveCallback(this);
    private boolean mAutoSaveEnabled;
    private boolean mDone;

    protected abstract PreferenceKey[] getPreferenceKeys();

    protected abstract PreferenceStore createPreferenceStore();

    protected abstract void reloadFromPreferenceStore(PreferenceStore preferenceStore);

    protected abstract boolean isNoteEmpty();

    /** Shows notebookName (and its kind) after the notebook changed; screens without a notebook view keep this. */
    protected void updateNotebookViews() {
    }

    protected boolean isAutoSaveEnabled() {
        return false;
    }

    /** Sets up the screen's toolbar; dialog screens without one override it with nothing. */
    protected void setupToolbar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass binds its views in onCreate; the kept fields are shown once they are bound. After a
        // recreation the views restore themselves.
        if (savedInstanceState == null && !isFinishing()) {
            PreferenceStore store = PreferenceStore.readFrom(getAutoSavePrefs(), getPreferenceKeys());
            if (!store.isEmpty()) {
                reloadFromPreferenceStore(store);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAutoSaveHandler.post(new AutoSavingNoteDeferredTask(this, isAutoSaveEnabled()));
    }

    @Override
    protected void onPause() {
        setAutoSaveEnabled(false);
        // Read: the fields are kept on every pause; isAutoSaveEnabled only adds the timed saves while shown.
        autoSave();
        super.onPause();
    }

    void setAutoSaveEnabled(boolean enabled) {
        mAutoSaveEnabled = enabled;
        mAutoSaveHandler.removeCallbacks(mAutoSaveCallback.task);
        if (enabled) {
            mAutoSaveHandler.postDelayed(mAutoSaveCallback.task, AUTO_SAVE_INTERVAL_MS);
        }
    }

    /** Keeps the unsaved fields (none while the note is empty). */
    void autoSave() {
        if (mDone) {
            return;
        }
        if (isNoteEmpty()) {
            clearAutoSavedState();
        } else {
            createPreferenceStore().writeTo(getAutoSavePrefs(), getPreferenceKeys());
        }
        if (mAutoSaveEnabled) {
            mAutoSaveHandler.postDelayed(mAutoSaveCallback.task, AUTO_SAVE_INTERVAL_MS);
        }
    }

    private SharedPreferences getAutoSavePrefs() {
        return getSharedPreferences("auto_saving_note_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    private void clearAutoSavedState() {
        getAutoSavePrefs().edit().clear().apply();
    }

    public void onPositiveClicked() {
        saveNote();
    }

    public void onNegativeClicked() {
        cancelNote();
    }

    /** Drops the note and its kept fields. */
    protected void cancelNote() {
        mDone = true;
        setAutoSaveEnabled(false);
        clearAutoSavedState();
        finish();
    }

    /** Stores the note built from the screen's fields, then closes the screen. */
    protected void saveNote() {
        if (isNoteEmpty()) {
            cancelNote();
            return;
        }
        mDone = true;
        setAutoSaveEnabled(false);
        final PreferenceStore store = createPreferenceStore();
        final AbstractAccount account = getAccount();
        final String guid = notebookGuid != null ? notebookGuid : account.getAccountInfo().getDefaultNotebookGuid();
        final boolean linked = notebookGuid != null && isLinkedNotebook;
        final File contentFile = new File(getCacheDir(), "auto_saving_note_" + System.currentTimeMillis() + ".enml");
        final Context appContext = getApplicationContext();
        final SharedPreferences prefs = getAutoSavePrefs();
        final PreferenceKey[] keys = getPreferenceKeys();
        clearAutoSavedState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeEnml(contentFile, store.getString(PreferenceKey.CONTENT, ""));
                    new NoteDraftSaver(appContext, null, guid, linked, false, new NoteContent(store, contentFile), account).save();
                } catch (IOException e) {
                    LOGGER.errorWithThrowable("saveNote: note content not written", e);
                    store.writeTo(prefs, keys);
                } finally {
                    contentFile.delete();
                }
            }
        }).start();
        finish();
    }

    private static void writeEnml(File file, String text) throws IOException {
        String body = TextUtils.isEmpty(text) ? "" : "<div>" + Html.escapeHtml(text).replace("\n", "</div><div>") + "</div>";
        String enml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note>" + body + "</en-note>";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(enml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opens the notebook picker; its answer becomes the note's notebook. */
    protected void pickNotebook() {
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
        startActivityForResult(intent, REQUEST_PICK_NOTEBOOK);
    }

    /** Takes the account's default notebook. */
    protected void loadDefaultNotebook() {
        notebookGuid = getAccount().getAccountInfo().getDefaultNotebookGuid();
        isLinkedNotebook = false;
        isSpaceNotebook = false;
        notebookName = notebookGuid != null ? getAccount().notebookHelper().getNotebookName(notebookGuid, false) : null;
        updateNotebookViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_NOTEBOOK) {
            if (resultCode == RESULT_OK && data != null) {
                notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                notebookName = data.getStringExtra("EXTRA_NB_TITLE");
                isLinkedNotebook = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                pickInBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                isSpaceNotebook = false;
                updateNotebookViews();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The note to store: title and reminder from the kept fields, the body from the written ENML file. */
    private static final class NoteContent extends ContentSupplier {
        private final PreferenceStore store;
        private final File contentFile;

        NoteContent(PreferenceStore store, File contentFile) {
            this.store = store;
            this.contentFile = contentFile;
        }

        @Override
        public Uri getContentUri() {
            return Uri.fromFile(contentFile);
        }

        @Override
        public void updateMetaInfo(NoteMetaInfo noteMetaInfo) {
            if (noteMetaInfo == null) {
                return;
            }
            noteMetaInfo.setTitle(store.getString(PreferenceKey.TITLE, ""));
            long dueDate = store.getLong(PreferenceKey.REMINDER_DUE_DATE, 0L);
            long taskOrder = store.getLong(PreferenceKey.REMINDER_TASK_ORDER, 0L);
            if (dueDate != 0L || taskOrder != 0L) {
                Reminder reminder = new Reminder();
                if (dueDate != 0L) {
                    reminder.setDueDate(new Date(dueDate));
                }
                reminder.setTaskOrder(new Date(taskOrder != 0L ? taskOrder : System.currentTimeMillis()));
                noteMetaInfo.setReminder(reminder);
            }
        }

        /** 1: this version wins over a stored one. */
        @Override
        public int checkConflict(ConflictInfo conflictInfo) {
            return 1;
        }
    }

    /** Runs autoSave on its activity (AutoSavingNoteSaveTask). */
    static final class AutoSaveCallback {
        final AutoSavingNoteActivity outer;
        final Runnable task;

        AutoSaveCallback(AutoSavingNoteActivity outer) {
            this.outer = outer;
            this.task = new AutoSavingNoteSaveTask(this);
        }
    }
}
