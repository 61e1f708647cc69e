/*
 * Shows or hides a hint saying the note was created in another app. The caller supplies the
 * TextView and the note type, then calls update to apply them; hide removes the hint at once.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.eldaren.R;

import share.NoteType;

public class NoteStatusView {
    /**
     * Bound to the main looper, so the hide task only ever runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected TextView textView;
    /**
     * Starts as UNKNOWN until setNoteType is called.
     */
    private NoteType noteType = NoteType.UNKNOWN;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            NoteStatusView.this.textView.setVisibility(View.GONE);
        }
    };

    /**
     * Cancels any queued run of the hide task before running it directly, so it can't fire again
     * later. The TextView must already be set.
     */
    public void hide() {
        this.handler.removeCallbacks(this.hideRunnable);
        this.hideRunnable.run();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Only stores the type; call update afterward to refresh the view.
     */
    public void setNoteType(@NonNull NoteType noteType) {
        this.noteType = noteType;
    }

    /**
     * Returns whether the hint is now visible. Without a TextView nothing changes and false is
     * returned.
     */
    public boolean update(boolean visible) {
        if (this.textView == null) {
            return false;
        }
        // The hint is shown only for foreign note types other than STROKE and STROKE_IMAGE.
        if (!visible || this.noteType.isOwnFormat() || this.noteType.equals(NoteType.STROKE) || this.noteType.equals(NoteType.STROKE_IMAGE)) {
            this.textView.setVisibility(View.GONE);
            return false;
        }
        this.textView.setText(R.string.note_created_in_other_app);
        this.textView.setVisibility(View.VISIBLE);
        return true;
    }
}
