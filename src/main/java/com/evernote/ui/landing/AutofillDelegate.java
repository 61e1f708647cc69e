/*
 * Autofill callback for the landing fragment that passes filled values on to the hosting activity,
 * which must implement AutofillCallback or the cast throws.
 */
package com.evernote.ui.landing;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import com.evernote.ui.widget.AutofillCallback;

/*package*/ class AutofillDelegate implements AutofillCallback {

    final BobLandingFragment fragment;

    AutofillDelegate(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutofill(final SparseArray<AutofillValue> values) {
        // Any pending email-typing tracker is cancelled first, so an autofill is not also counted
        // as typing.
        fragment.mEmailField.removeCallbacks(fragment.mTrackEmailTypeRunnable);
        ((AutofillCallback) fragment.mActivity).onAutofill(values);
    }

    @Override
    public boolean hasAutofilledEmail() {
        return false;
    }
}
