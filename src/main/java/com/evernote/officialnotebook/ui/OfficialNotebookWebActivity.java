package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.evernote.ui.WebActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import note.publish.DraftSaver;

/**
 * Shows an official notebook's web page (the intent's data). While a DraftSaver saves a note for
 * it, the saving dialog (830) is shown; onSaveResult closes it with a toast.
 */
public class OfficialNotebookWebActivity extends WebActivity implements DraftSaver.DraftHost {

    private static final int DIALOG_SAVING = 830;

    @Override
    protected Dialog buildDialog(int dialogId) {
        if (dialogId == DIALOG_SAVING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.saving_note));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            return dialog;
        }
        return super.buildDialog(dialogId);
    }

    /**
     * 1 when the note was saved, 0 when the save was cancelled or failed; may be called off the
     * main thread.
     */
    public void onSaveResult(int result) {
        runOnUiThread(() -> {
            betterRemoveDialog(DIALOG_SAVING);
            ToastUtils.showWithGravity(result == 1 ? R.string.save_success : R.string.note_feeds_detail_save_fail, 0, 0);
        });
    }
}
