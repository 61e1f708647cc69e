package com.evernote.ui;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.evernote.android.state.State;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.note.SingleNoteFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the editable note fragments: holds the rich-text composer, the draft being written and
 * the background tasks (saves, attachment work) that run one after another against that draft.
 */
public abstract class NewNoteFragment<T extends RichTextComposer> extends SingleNoteFragment {

    /** Told when an action on the note (init, save) has finished. */
    public interface ActionCallback {
        void onComplete();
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

    public final Object mSaveLock = new Object();
    public NoteDraft mDraft;
    public T mRichText;
    public EditText titleField;
    public ProgressDialog mProgressDialog;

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

    /** Builds {@link #mDraft} for the open note; the editors override it. */
    public void createDraft(boolean force) throws Exception {
    }

    public void hideProgressDialog() {
        ProgressDialog dialog = mProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    public void onDestroy() {
        taskQueue.shutdown();
        super.onDestroy();
    }
}
