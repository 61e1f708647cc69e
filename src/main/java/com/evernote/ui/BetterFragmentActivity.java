package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

/**
 * Base activity for screens built from fragments: it owns the toolbar, shows dialog fragments and
 * tells whether the soft keyboard is up.
 */
public class BetterFragmentActivity extends BetterActivity {

    protected Toolbar mToolbar;

    /**
     * Message of the error dialog about to be shown.
     */
    public String msDialogMessage;

    /**
     * Id of the dialog that could not be shown yet; see {@link #mShouldShowDialog}.
     */
    public int mCurrentDialog;

    /**
     * When true, {@link #mCurrentDialog} is shown as soon as the activity resumes.
     */
    public boolean mShouldShowDialog;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    /**
     * Colors the status bar for this screen; the default leaves it as the theme sets it.
     */
    protected void setStatusBarColor() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShouldShowDialog) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }
    }

    /**
     * @return the root view of the activity's content
     */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public Dialog buildErrorDialog(String title, String message, String buttonText, boolean cancelable) {
        return buildErrorDialog(title, message, buttonText, null, cancelable);
    }

    /**
     * Builds an alert with one button; the button runs the given action, if any.
     */
    public Dialog buildErrorDialog(String title, String message, String buttonText, final Runnable action, boolean cancelable) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action != null) {
                            action.run();
                        }
                    }
                })
                .create();
    }

    /**
     * Builds an alert with a dismiss button and, when actionText is given, a second button that
     * runs the action.
     */
    public Dialog buildErrorNeutralActionDialog(String title, String message, String dismissText, String actionText, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(dismissText, null);
        if (actionText != null) {
            builder.setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (action != null) {
                        action.run();
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * @return the screen name used for tracking
     */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    /**
     * Shows the dialog fragment, unless the activity is going away or its state is already saved.
     */
    public void showDialogFragment(DialogFragment fragment) {
        if (isFinishing() || isExited() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    /**
     * @return true when the visible window frame is more than 15% shorter than the window, which
     * the soft keyboard is taking
     */
    public boolean isSoftKeyboardVisible() {
        View root = getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int heightDiff = root.getRootView().getHeight() - r.bottom;
        return heightDiff > root.getRootView().getHeight() * 0.15;
    }
}
