/*
 * Watches edits to the landing email field for the autofill split test. Edits made after an
 * autofill are reported once through a flag on the fragment. Manual typing is reported through a
 * delayed runnable that the fragment owns and that AutofillDelegate cancels when an autofill
 * arrives.
 */
package com.evernote.ui.landing;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.view.ViewCompat;

import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.widget.AutofillCallback;

/*package*/ class EmailAutofillWatcher implements TextWatcher {

    final BobLandingFragment fragment;

    EmailAutofillWatcher(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Devices outside the test, or a field not attached to a window, return before any
        // tracking is done.
        if (!AutofillTest.Companion.shouldIncludeDeviceInTest() || !ViewCompat.isAttachedToWindow(fragment.mEmailField)) {
            return;
        }

        if (((AutofillCallback) fragment.mActivity).hasAutofilledEmail()) {
            // The fragment flag stops this event from being sent again on later keystrokes.
            if (!fragment.mTrackedEmailEdit) {
                Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_edit_email");
                fragment.mTrackedEmailEdit = true;
            }
        } else {
            if (!fragment.mTrackedEmailType) {
                BobLandingFragment.LOGGER.debugWithThrowable("afterTextChanged(): action = DRDNOTE_28241_Autofill, POST runnable", null);
                // Removing and then reposting restarts the one-second delay on each keystroke, so
                // the runnable runs only once typing pauses; for example, keys at 0 ms and 600 ms
                // make it fire at 1600 ms.
                fragment.mEmailField.removeCallbacks(fragment.mTrackEmailTypeRunnable);
                fragment.mEmailField.postDelayed(fragment.mTrackEmailTypeRunnable, 1000L);
            }
        }
    }
}
