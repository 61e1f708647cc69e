package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/*package*/ class SubmitEditorActionListener implements TextView.OnEditorActionListener {

    final BobLandingFragment fragment;

    SubmitEditorActionListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Determine whether a KeyEvent was maybe the result of the "Enter" button being hit, and if so submit the form
     * @param t the TextView
     * @param actionId the type of keyEvent, Constant from {@link android.view.inputmethod.EditorInfo}
     * @param event Can be null, it is the keypress itself if it was hit on a physical keyboard
     * @return Always consumes the event unless the user didn't hit "Done"
     */
    @Override
    public boolean onEditorAction(final TextView t, final int actionId, final KeyEvent event) {
        // This only applies to "DONE"
        if (
            // Only check the keycode if the event exists
            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE))
                // If it doesn't exist (no physical keyboard), then just always rely on the action ID
                || (event == null && actionId == EditorInfo.IME_ACTION_DONE)
        ) {
            // With a physical keyboard only key down submits, so the up event of the same press
            // does not submit again. When an event exists, Enter submits even if the action is not
            // DONE.
            fragment.submitForm();
            return true;
        }
        return false;
    }
}
