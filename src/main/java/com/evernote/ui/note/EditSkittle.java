/*
 * View that shows either an edit button or a lock button for a note, with a label beside the edit
 * button until the NOTE_EDIT feature has been used. onFinishInflate looks up the three child views
 * and wires their clicks, so the other methods only act after inflation. setLocked and
 * hideSkittles post their work through HandlerUtils.runOnUiThread, and that work logs and does
 * nothing while any child view is still null. A lock tap runs the lock listener if one is set;
 * otherwise it shows the read-only toast at most once per interval, and in both cases it then
 * calls show(true).
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.concurrent.TimeUnit;

/**
 * Skittle to display the edit button or the read-only mode button.
 */
public class EditSkittle extends SlideOutLayout {

    /**
     * Minimum gap between two read-only toasts: ten seconds, which is 10000 ms.
     */
    protected static final long toastIntervalMillis = TimeUnit.SECONDS.toMillis(10);

    protected View editView;

    protected View editLabelView;

    protected View lockView;

    protected Runnable editClickListener;

    protected Runnable lockClickListener;

    /**
     * String resource for the toast shown on a lock tap when no lock listener is set;
     * setReadOnlyMessage replaces it.
     */
    @StringRes
    protected int readOnlyMessage = R.string.viewonly_note_msg;

    /**
     * Uptime of the last read-only toast. Starting at Long.MIN_VALUE makes the first lock tap
     * always show one, since now minus 10000 is never below it.
     */
    protected long lastToastTime = Long.MIN_VALUE;

    public EditSkittle(Context context) {
        super(context);
    }

    public EditSkittle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public EditSkittle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first edit tap hides the label and marks NOTE_EDIT as used, so setLocked keeps the
     * label hidden from then on. The listener runs either way.
     */
    public void onEditClick() {
        if (editLabelView != null) {
            if (editLabelView.getVisibility() == View.VISIBLE) {
                editLabelView.setVisibility(View.GONE);
                TutorialCards.updateFeatureUsed(getContext(), TutorialCards.Feature.NOTE_EDIT, true);
            }
        }
        if (editClickListener != null) {
            editClickListener.run();
        }
    }

    /**
     * Hides the edit, lock and label views together; setEditing(true) uses this.
     */
    public void hideSkittles() {
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editView == null || lockView == null || editLabelView == null) {
                    LOGGER.warnWithThrowable("hide - some (or all) UI elements are null; aborting", null);
                    return;
                }
                editView.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
                editLabelView.setVisibility(View.GONE);
            }
        });
    }

    public void setLocked(final boolean locked) {
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editView == null || lockView == null || editLabelView == null) {
                    LOGGER.warnWithThrowable("hide - some (or all) UI elements are null; aborting", null);
                    return;
                }

                // Locked shows only the lock button, and the label keeps whatever visibility it
                // had.
                if (locked) {
                    editView.setVisibility(View.GONE);
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    editView.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.GONE);
                    boolean editLabelFeatureUsed = TutorialCards.isFeatureUsed(getContext(), TutorialCards.Feature.NOTE_EDIT);
                    // Label visibility is read again from TutorialCards on each call, so it
                    // follows the flag that onEditClick writes.
                    editLabelView.setVisibility(editLabelFeatureUsed ? View.GONE : View.VISIBLE);
                }

                // Called with false in both branches, after the buttons are set.
                show(false);
            }
        });
    }

    /**
     * While the note is edited the skittle's buttons hide; when editing ends they stay as they are
     * until setLocked shows the edit or the lock button.
     */
    public void setEditing(boolean editing) {
        if (editing) {
            hideSkittles();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Slide direction is set before the child views are looked up and wired.
        setSlideOutDirection(SlideOutDirection.DOWN);

        editView = findViewById(R.id.edit_skittle);
        editLabelView = findViewById(R.id.edit_skittle_label);
        lockView = findViewById(R.id.lock_skittle);
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setLockClickListener can change it after
                // inflation.
                Runnable runnable = EditSkittle.this.lockClickListener;
                if (runnable == null) {
                    long now = SystemClock.uptimeMillis();
                    // Example: after a toast at uptime 50000, a tap at 60000 shows none because
                    // 50000 < 50000 is false; the next toast needs an uptime above 60000.
                    if (EditSkittle.this.lastToastTime < now - toastIntervalMillis) {
                        EditSkittle.this.lastToastTime = now;
                        ToastUtils.showWithGravity(readOnlyMessage, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    }
                } else {
                    runnable.run();
                }
                // Runs whether the listener ran, a toast was shown or the toast was suppressed.
                show(true);
            }
        });
    }

    public void setEditClickListener(Runnable editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setLockClickListener(Runnable lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setReadOnlyMessage(@StringRes int readOnlyMessage) {
        this.readOnlyMessage = readOnlyMessage;
    }
}
