/*
 * Handles the rename-tag dialog's button. It reads the trimmed text and dismisses the dialog. If
 * the fragment is still attached and the title view is not visible, it records an event and starts
 * the service with a rename-tag intent carrying the tag guid, the new name and the account.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;

class RenameTagListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final EvernoteFragment fragment;
     final TextView titleView;
     final EvernoteFragmentActivity activity;
     final String tagGuid;

    RenameTagListener(EditText editText,
                      EvernoteFragment evernoteFragment, TextView textView,
                      EvernoteFragmentActivity evernoteFragmentActivity, String str) {
        this.editText = editText;
        this.fragment = evernoteFragment;
        this.titleView = textView;
        this.activity = evernoteFragmentActivity;
        this.tagGuid = str;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read before dismiss. Surrounding spaces are trimmed, and an empty result is still sent,
        // since nothing here checks it.
        String title = editText.getText().toString().trim();
        dialog.dismiss();
        // A null or detached fragment, or a visible title view, skips the rename, but the dialog
        // is still dismissed.
        if (fragment != null && fragment.isAttachedToActivity() && titleView.getVisibility() != View.VISIBLE) {
            String guid = tagGuid;
            Tracker.trackEvent("tag-edited", "tag_menu", "tag_renamed");
            Intent intent = new Intent("com.obnevio.action.RENAME_TAG", null,
                                       activity, EvernoteService.class);
            intent.putExtra("tag_guid", guid);
            intent.putExtra("tag_name", title);

            // The activity's account goes into the intent so the service acts on that account.
            ServiceLocator.accountManager().putAccountInIntent(intent, activity.getAccount());
            EvernoteService.start(intent);
        }
    }
}
