/*
 * Card handler for the rich-links card: it keeps the card's state in step with feature
 * availability and Google Drive linking, and handles the result of the Drive authorization started
 * from its CardActionList. getCardActions passes this instance to each CardActionList, which
 * stores a loading dialog in mProgressDialog. handleGoogleDriveResult then dismisses that dialog
 * on the UI thread and, for a non-empty auth token, marks the card complete and opens a new note.
 * The title, body and icon getters and getCustomCard return null or 0 and supply no content of
 * their own.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.DriveLinker;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.Features;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;

public class RichLinkMessages implements CardMessageHandler {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(RichLinkMessages.class);

    /**
     * Assigned by CardActionList.performAction and cleared once the Drive result has been handled.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    public CardActions.CardAction getCardActions(final Activity activity, final AbstractAccount account, final MessageType.CardKind card) {
        // A new action list is built on every call, but all of them share this handler's
        // mProgressDialog.
        return new CardActionList(this, activity, card, account);
    }

    protected void handleGoogleDriveResult(final DriveLinker.DriveLinkResult result, final Activity activity, final MessageType.CardKind card) {
        LOGGER.debugWithThrowable("handleGoogleDriveResult - called", null);

        // Dismissing the dialog and starting the activity both run on the UI thread, whatever
        // thread delivers the result.
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is wrapped on its own so that a failure, such as mProgressDialog being
                // null, is only logged and the token handling below still runs.
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (Exception ex) {
                    LOGGER.errorWithThrowable("handleGoogleDriveResult - error dismissing progress dialog: ", ex);
                }

                try {
                    LOGGER.debugWithThrowable("handleGoogleDriveResult - auth token is empty = " + TextUtils.isEmpty(result.authToken), null);

                    // A non-empty token counts as success: the card becomes COMPLETE and a new
                    // note opens with the extra asking to highlight the attachment. An empty or
                    // null token goes to DriveLinker's failure handling instead.
                    if (!TextUtils.isEmpty(result.authToken)) {
                        MessageManager.getInstance().setState(card, MessageType.CardState.COMPLETE, false);

                        Intent intent = new Intent("com.obnevio.action.CREATE_NEW_NOTE");
                        intent.putExtra("extra_highlight_attachment", true);
                        activity.startActivity(intent);
                    } else {
                        DriveLinker.handleFailedResult(result);
                    }
                } catch (Exception ex) {
                    LOGGER.errorWithThrowable("handleGoogleDriveResult - error handling response: ", ex);
                }
            }
        });
    }

    @Override
    public String getTitle(Context context, AbstractAccount account, MessageType.CardKind card) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, AbstractAccount account, MessageType.CardKind card) {
        return null;
    }

    @Override
    public String getBody(Context context, AbstractAccount account, MessageType.CardKind card) {
        return null;
    }

    @Override
    public int getIcon(Context context, AbstractAccount account, MessageType.CardKind card) {
        return 0;
    }

    @Override
    public void shown(Context context, AbstractAccount account, MessageType.CardKind card) {
        LOGGER.debugWithThrowable("shown - called for card = " + card.getId(), null);
    }

    @Override
    public void dismissed(Context context, AbstractAccount account, MessageType.CardKind card, boolean dismissedAllCards) {
        LOGGER.debugWithThrowable("dismissed - called for card = " + card.getId(), null);
    }

    @Override
    public CardActions getCustomCard(Activity activity, AbstractAccount account, MessageType.CardKind card) throws Exception {
        return null;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef cardRef, Context context) {
        // if the rich-link feature is disabled ... block the card.
        if (!ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.RICH_LINKS, account)) {
            LOGGER.debugWithThrowable("updateStatus - RICH_LINKS feature is not enabled; setting card status to BLOCKED", null);

            // The checks run in order and return early: a disabled feature blocks the card, a
            // linked Drive account completes it, and only otherwise can a blocked card return to
            // NOT_SHOWN.
            messageManager.setState(cardRef, MessageType.CardState.BLOCKED, false);
            return;
        }

        // if we're linked to google drive ... complete the card state.
        if (!TextUtils.isEmpty(DriveLinker.getAccountName(account))) {
            LOGGER.debugWithThrowable("updateStatus - for RICH_LINKS card Google Drive account name is not empty; setting card state to COMPLETE", null);

            messageManager.setState(cardRef, MessageType.CardState.COMPLETE, false);
            return;
        }

        // check for un-blocking the card.
        final MessageType.CardState currentState = messageManager.getState(cardRef);
        // Only BLOCKED is reset; a card already COMPLETE stays COMPLETE here even if the Drive
        // account name is later empty.
        if (currentState == MessageType.CardState.BLOCKED) {
            LOGGER.debugWithThrowable("updateStatus - for RICH_LINKS card setting state to NOT_SHOWN", null);
            messageManager.setState(cardRef, MessageType.CardState.NOT_SHOWN, false);
        }
    }

    @Override
    public boolean wantToShow(Context context, AbstractAccount account, MessageType.CardKind card) {
        // Visibility here depends only on network reachability; card state is handled in
        // updateStatus.
        final boolean networkUnreachable = ScreenUtils.isNetworkUnreachable(context);
        if (networkUnreachable) {
            LOGGER.debugWithThrowable("wantToShow - network unreachabled for card id = " + card.getId(), null);
            return false;
        }

        return true;
    }
}
