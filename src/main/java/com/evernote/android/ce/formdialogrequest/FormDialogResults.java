package com.evernote.android.ce.formdialogrequest;

import android.content.Intent;

import com.evernote.android.ce.event.FormDialogResponse;

/**
 * Reads the answer of the form dialog (request 928) from its result intent.
 */
public final class FormDialogResults {
    /** The result extra, named like the request's EXTRA_FORM_DIALOG_REQUEST. */
    public static final String EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE";

    private FormDialogResults() {
    }

    /**
     * The response the dialog put in its result; a dismissed dialog (no data, or no response in
     * it) gives an empty response, so the editor still learns the dialog closed.
     */
    public static FormDialogResponse parse(Intent data) {
        FormDialogResponse response = data == null ? null : data.getParcelableExtra(EXTRA_FORM_DIALOG_RESPONSE);
        return response != null ? response : new FormDialogResponse();
    }
}
