package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

/**
 * Told when the system autofills fields of a screen.
 */
public interface AutofillCallback {

    /** The autofilled values, keyed by the id of the view each went to. */
    void onAutofill(SparseArray<AutofillValue> values);

    /** Whether the email field holds an autofilled value. */
    boolean hasAutofilledEmail();
}
