/*
 * Alert dialog builder that keeps the base styling and then recolors the positive button's text to
 * the app's grey.
 */
package com.evernote.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.eldaren.R;

public class ExitConfirmDialogBuilder extends ENAlertDialogBuilder {

    public ExitConfirmDialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected void styleLollipopDialog(AlertDialog dialog) {
        super.styleLollipopDialog(dialog);

        // Any failure while restyling is logged and swallowed, leaving the base styling in place.
        try {
            int buttonColorId = ContextCompat.getColor(getContext(), R.color.en_text_grey);

            // button1 is the platform id of an alert dialog's positive button. The instanceof
            // check skips it when it is absent or not a Button.
            View positiveButton = dialog.findViewById(android.R.id.button1);
            if (positiveButton instanceof Button) {
                Button button = (Button) positiveButton;
                button.setTextColor(buttonColorId);
            }
        } catch (Exception e) {
            Log.e("ExitConfirm", "styleLollipopDialog", e);
        }
    }
}
