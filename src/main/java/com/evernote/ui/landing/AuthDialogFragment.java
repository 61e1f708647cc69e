/*
 * Builds the dialogs the host asks for by numeric id: id 1 gives a progress spinner the user
 * cannot dismiss, and id 2 gives an error alert whose text is the activity's pending HTML message.
 * The alert's OK button and a cancel both remove dialog 2 and clear that message, so a later
 * request for id 2 with no message set yields no dialog.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.eldaren.R;

public abstract class AuthDialogFragment<T extends BetterFragmentActivity & SsoLoginHost & BootstrapHost> extends BaseAuthFragment<T> {

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Not cancelable, so whatever showed this spinner must remove it.
                final ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                return progressDialog;
            case 2:
                // With no pending message, control breaks out and the method returns null, so no
                // alert is created.
                if (mActivity.msDialogMessage != null) {
                    return new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.register_error)
                            .setMessage(Html.fromHtml(mActivity.msDialogMessage))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK and cancel run the same two steps, so however the alert
                                    // closes, it is removed and the message cleared.
                                    removeDialog(2);
                                    mActivity.msDialogMessage = null;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    removeDialog(2);
                                    mActivity.msDialogMessage = null;
                                }
                            })
                            .create();
                }
                break;
        }
        // Any id other than 1 or 2 also ends here with null.
        return null;
    }

}
