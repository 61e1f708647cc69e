package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;

/**
 * OK on the delete-tag confirmation: asks the service to delete the tag for the activity's
 * account. The service tells the lists with a TAG_DELETED broadcast once it is gone.
 */
class DeleteTagConfirmClickListener implements DialogInterface.OnClickListener {

    final EvernoteFragmentActivity activity;
    final EvernoteFragment fragment;
    final String tagGuid;

    DeleteTagConfirmClickListener(EvernoteFragmentActivity activity, EvernoteFragment fragment, String tagGuid) {
        this.activity = activity;
        this.fragment = fragment;
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment != null && fragment.isAttachedToActivity()) {
            Tracker.trackEvent("tag-edited", "tag_menu", "tag_deleted");
            Intent intent = new Intent("com.obnevio.action.DELETE_TAG", null, activity, EvernoteService.class);
            intent.putExtra("tag_guid", tagGuid);
            ServiceLocator.accountManager().putAccountInIntent(intent, activity.getAccount());
            EvernoteService.start(intent);
        }
    }
}
