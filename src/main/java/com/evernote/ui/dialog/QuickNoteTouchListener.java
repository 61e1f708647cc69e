/*
 * Touch listener for the content editor. While the editor can scroll either way, it stops the
 * outer scroll view from taking over the gesture until the finger lifts.
 */
package com.evernote.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

class QuickNoteTouchListener implements View.OnTouchListener {
    final QuickNoteDialogActivity activity;

    QuickNoteTouchListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                activity.scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returns false so the editor still handles the touch itself.
        return false;
    }
}
