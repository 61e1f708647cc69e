/*
 * Supplies the single "connect" action for a rich-link card and runs it by showing a loading
 * dialog, then starting Google Drive authorization through DriveLinker with an AuthTokenCallback
 * bound to this list. The dialog is stored on the owning RichLinkMessages, whose
 * handleGoogleDriveResult dismisses and clears it. Automation builds skip the auth call and post a
 * delayed DelayedRefresh instead.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.DriveLinker;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

class CardActionList implements CardActions.CardAction {

    /**
     * Shared handler: performAction writes the dialog into its mProgressDialog field rather than
     * keeping it here.
     */
    final RichLinkMessages richLinkMessages;
    final Activity activity;
    final MessageType.CardKind card;
    final AbstractAccount account;

    CardActionList(final RichLinkMessages richLinkMessages,
                   final Activity activity,
                   final MessageType.CardKind card,
                   final AbstractAccount account) {
        this.richLinkMessages = richLinkMessages;
        this.activity = activity;
        this.card = card;
        this.account = account;
    }

    @Override
    public int size() {
        // Only position 0 exists, matching the single label returned by getActionLabel.
        return 1;
    }

    @Override
    public String getActionLabel(final int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.connect);
        }

        // Any position other than 0 gets no label.
        return null;
    }

    @Override
    public boolean performAction(final int position) {
        // The position is not checked: every call shows a new dialog, starts the same flow and
        // returns true.
        richLinkMessages.mProgressDialog = new ProgressDialog(activity);
        richLinkMessages.mProgressDialog.setMessage(activity.getResources()
                .getString(R.string.loading));
        richLinkMessages.mProgressDialog.show();

        RichLinkMessages.LOGGER.debugWithThrowable("getCardActions/actionTaken - called", null);

        if (ServiceLocator.features().isAutomationBuild()) {
            // After 1500 ms the posted DelayedRefresh receives this action list; no auth request
            // is made on this path.
            HandlerUtils.postDelayed(1500L, false, new DelayedRefresh(this));
        } else {

        RichLinkMessages.LOGGER.debugWithThrowable("getCardActions/actionTaken - calling getAuthToken", null);
        DriveLinker.getAuthToken(
                activity,
                account,
                true,
                true,
                new AuthTokenCallback(this));
        }
        return true;
    }
}
