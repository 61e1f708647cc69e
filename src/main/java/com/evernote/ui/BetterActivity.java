package com.evernote.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.evernote.ui.pinlock.LockableActivity;

/**
 * Base activity with a main-thread handler and dialogs managed by id: {@link #betterShowDialog}
 * builds a dialog with {@link #buildDialog} and keeps it until {@link #betterRemoveDialog}.
 */
public class BetterActivity extends LockableActivity {

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private final SparseArray<Dialog> shownDialogs = new SparseArray<>();

    private boolean activityStarted;

    /**
     * @return true when this screen needs a signed-in account; a signed-out user then goes to the
     * landing (sign-in) screen
     */
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLoginRequired() && !getAccount().isValid()) {
            startActivity(new android.content.Intent(this, com.evernote.ui.landing.LandingActivityV7.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStarted = true;
    }

    @Override
    protected void onStop() {
        activityStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        betterRemoveAllDialogs();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * @return true between onStart and onStop
     */
    public boolean isActivityStarted() {
        return activityStarted;
    }

    /**
     * Builds the dialog with the given id; subclasses return their dialogs and call super for the
     * rest.
     *
     * @return the dialog, or null when the id is unknown
     */
    protected Dialog buildDialog(int dialogId) {
        return null;
    }

    /**
     * Shows the dialog with the given id, unless it is already showing or the activity is going
     * away.
     */
    public void betterShowDialog(int dialogId) {
        if (isFinishing() || isExited()) {
            return;
        }
        Dialog shown = shownDialogs.get(dialogId);
        if (shown != null && shown.isShowing()) {
            return;
        }
        Dialog dialog = buildDialog(dialogId);
        if (dialog == null) {
            return;
        }
        shownDialogs.put(dialogId, dialog);
        dialog.show();
    }

    public void betterRemoveDialog(int dialogId) {
        Dialog dialog = shownDialogs.get(dialogId);
        shownDialogs.remove(dialogId);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void betterRemoveAllDialogs() {
        for (int i = shownDialogs.size() - 1; i >= 0; i--) {
            betterRemoveDialog(shownDialogs.keyAt(i));
        }
    }

    public boolean betterHasDialogsShowing() {
        for (int i = 0; i < shownDialogs.size(); i++) {
            if (shownDialogs.valueAt(i).isShowing()) {
                return true;
            }
        }
        return false;
    }
}
