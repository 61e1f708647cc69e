/*
 * Emails a note to the given addresses, then hands the outcome to the UI thread through
 * runOnUiThread. The note GUID comes from the activity's intent, and its business session is
 * looked up through NoteInfoUtils. The addresses are sent with the trimmed subject and message
 * fields. Failures are logged and their text kept in errorText. The finally block then posts a
 * runnable that may show a toast and always finishes the activity with a success or failure
 * result, unless it is already finishing.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.client.BusinessSession;
import com.evernote.ui.helper.NoteInfoUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.ArrayList;

import tiers.NotFoundException;
import tiers.ErrorDetail;
import tiers.UserException;

class EmailNoteRunnable
implements Runnable
{
    final ArrayList addresses;
    final EmailActivity activity;

    EmailNoteRunnable(EmailActivity emailActivity, ArrayList arraylist)
    {
        activity = emailActivity;
        addresses = arraylist;
    }

    public void run()
    {
        // An empty errorText means success. Every failure path sets a non-empty one, since a
        // missing session gets a fixed message and exception.toString() always includes the class
        // name.
        String errorText = "";
        try
        {
            String guid = activity.getIntent().getStringExtra("GUID");
            BusinessSession businesssession = NoteInfoUtils.getSessionForNote(NoteInfoUtils.getNoteInfo(activity.getAccount(), guid).notebookGuid, guid, activity.getAccount());
            if(businesssession == null)
            {
                EmailActivity.LOGGER.error("Current user does not have permissions to share this note.", null);
                errorText = "Current user does not have permissions to share this note.";
                // Returning here still runs the finally block, so a missing session is reported as
                // a failure like any exception.
                return;
            }
            businesssession.emailNote(activity.getIntent().getStringExtra("GUID"), addresses, null, activity.subjectField.getText().toString().trim(), activity.messageField.getText().toString().trim());
        }
        catch(UserException | ErrorDetail | NotFoundException exception)
        {
            EmailActivity.LOGGER.error((new StringBuilder()).append("error=").append(exception.toString()).toString(), exception);
            errorText = exception.toString();
        }
        catch(Exception exception)
        {
            EmailActivity.LOGGER.error((new StringBuilder()).append("error=").append(exception.toString()).toString(), exception);
            errorText = exception.toString();
        }
        finally
        {
            // The result is reported on every path, with an empty message on success
            final String errorMessage = errorText;
            // errorText is reassigned above, so it is copied into a final local that the anonymous
            // Runnable can capture.
            activity.runOnUiThread(new Runnable() {

                public void run()
                {
                    // Once the activity is finishing, no toast is shown and no result is set.
                    if(activity.isFinishing())
                        return;
                    // Toasts stay on unless the caller passed EXTRA_SHOW_RESULT_TOAST as false.
                    // The activity finishes with a result either way.
                    boolean flag = activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                    if(!TextUtils.isEmpty(errorMessage))
                    {
                        if(flag)
                            ToastUtils.showText((new StringBuilder()).append(activity.getResources().getString(R.string.email_failed)).append("\n").append(errorMessage).toString(), 0);
                        activity.finishWithResult(new EmailActivityResult(true, false));
                        return;
                    }
                    if(flag)
                        ToastUtils.showWithGravity(R.string.email_success, 0, 0);
                    activity.finishWithResult(new EmailActivityResult(false, true));
                }
            }
);
        }
    }

}
