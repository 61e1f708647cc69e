/*
 * Opens the note described by a note-access result, then always finishes the activity. A result
 * with no note reference and a valid public note URL is forwarded as a view intent to the
 * standalone note activity. A result with a reference is opened through viewNote, under the
 * account from the intent or one resolved from the note guid. If nothing is viewed while the app
 * is visible, a toast explains why. The call returns whether the note was shown.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NoteEditorHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import tiers.ErrorCode;
import tiers.UserException;
import eldaren.nav.EldarenIntents;
import space.NoteAccessHelper;

import java.util.concurrent.Callable;

class ViewNoteTask implements Callable {

    final NoteAccessHelper.NoteAccessResult noteArgs;
    final Intent intent;
    final ContractNoUiActivity activity;

    ViewNoteTask(ContractNoUiActivity activity,
                 NoteAccessHelper.NoteAccessResult noteArgs, Intent intent
    ) {
        this.activity = activity;
        this.noteArgs = noteArgs;
        this.intent = intent;
    }

    @Override
    public Object call() throws Exception {
        boolean viewed = false;

        try {
            // Handle a public note link
            Exception exception = null;
            // An invalid URL falls through. Since noteRef is null, viewed stays false and the
            // toast path shows note-not-found.
            if (noteArgs.noteRef == null) {
                Uri ceas = NoteAccessHelper.normalizeUri(Uri.parse(noteArgs.url));
                if (PublicNoteUrl.isValidUri(ceas)) {
                    // The copy keeps the original intent's extras, and only the action, data and
                    // target class change.
                    final Intent newIntent = new Intent(intent);
                    newIntent.setAction(Intent.ACTION_VIEW);
                    newIntent.setData(ceas);
                    newIntent.setClass(activity,
                                       EldarenIntents.NoteRouter.getAloneNoteActivity());
                    activity.startActivity(newIntent);

                    // finally still runs here, so the activity finishes even on this early return.
                    return true;
                }
            }

            // look at the note or note guid
            if (noteArgs.noteRef != null) {
                AbstractAccount account = ServiceLocator.accountManager().getAccountFromIntent(intent);

                // Not found in the intent: the account is resolved by blocking on the note guid
                // lookup, falling back to the activity's current account.
                if (account == null) {
                    // determine which account the note is in
                    account = NoteEditorHelper.create(noteArgs.noteGuid, activity.getAccount())
                                           .withFallback(activity.getAccount())
                                           .blockingGet();
                }

                try {
                    // The exception is kept, not thrown, so the toast below can tell a permission
                    // error from a missing note.
                    viewed = activity.viewNote(account, noteArgs);
                } catch (Exception e) {
                    exception = e;
                }
            }


            // if the view fails and the app is visible,
            // warn the user the note wasn't found
            if (!viewed && ServiceLocator.visibility().isAppVisible()) {
                // Only a UserException with PERMISSION_DENIED shows the permission message. A
                // false result with no exception, or any other exception, shows note-not-found.
                ToastUtils.show(exception instanceof UserException &&
                             ((UserException) exception).getErrorCode() == ErrorCode.PERMISSION_DENIED
		                             ? R.string.permission_denied
		                             : R.string.note_not_found_helpful);
                ContractNoUiActivity.LOG.errorWithThrowable("Couldn't view note", null);
            }

        } finally {
            // Runs on every exit, including exceptions from the account lookup that then pass to
            // the caller.
            activity.finish();

        }
        return viewed;
    }

}
