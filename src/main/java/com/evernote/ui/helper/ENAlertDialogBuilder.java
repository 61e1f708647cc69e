package com.evernote.ui.helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog builder of the app: the dialog it creates is styled when it shows, through
 * {@link #styleDialog}.
 */
public class ENAlertDialogBuilder extends AlertDialog.Builder {

    public ENAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                styleDialog(dialog);
            }
        });
        return dialog;
    }

    /**
     * Styles the shown dialog; by default with {@link #styleLollipopDialog}.
     */
    protected void styleDialog(AlertDialog dialog) {
        styleLollipopDialog(dialog);
    }

    /**
     * Hook for subclasses to restyle the dialog's title, message and buttons.
     */
    protected void styleLollipopDialog(AlertDialog dialog) {
    }
}
