package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.evernote.Pref;
import com.evernote.common.util.ActivityUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.eldaren.R;

/**
 * Screen that shows one standard alert dialog (title and message from the intent) over the
 * caller and hands the user's answer back as the activity result: RESULT_OK when confirmed,
 * RESULT_CANCELED otherwise.
 */
public class StandardDialogActivity extends LockableActivity {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(R.string.ok, new DialogConfirmListener(this, this))
                .setNegativeButton(R.string.cancel, new DialogDeclineListener(this, this))
                .setOnCancelListener(new StandardDialogCancelListener(this, this))
                .show();
    }

    /**
     * Sets the host's result from the answer and finishes it. The second flag is read as "answered
     * by a button": then the saved dialog state is cleared, as the OK button does; a cancel keeps it.
     */
    void handleDialogResult(Activity host, boolean confirmed, boolean answered) {
        if (answered) {
            Pref.STANDARD_DIALOG_STATE.clear();
        }
        host.setResult(confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        host.finish();
    }

    /**
     * Closes the dialog for the host; the same as handleDialogResult.
     */
    void closeDialog(Activity host, boolean confirmed, boolean answered) {
        handleDialogResult(host, confirmed, answered);
    }

    /**
     * Confirms the activity's result; the caller finishes it.
     */
    static void handleOkClick(StandardDialogActivity activity) {
        ActivityUtils.onConfirm(activity);
    }

    /**
     * Confirms the activity's result; the caller finishes it.
     */
    static void onPositiveClicked(StandardDialogActivity activity) {
        ActivityUtils.onConfirm(activity);
    }
}
