package com.evernote.messages;

import android.app.ProgressDialog;

import com.evernote.util.HandlerUtils;

/**
 * The connect action of the rich-link card in test builds, which sign in to no Drive: on the UI thread the progress
 * dialog goes and the cards are refreshed.
 */
class DelayedRefresh implements Runnable {

    final CardActionList actions;

    DelayedRefresh(CardActionList actions) {
        this.actions = actions;
    }

    @Override
    public void run() {
        HandlerUtils.runOnUiThread(() -> {
            ProgressDialog dialog = actions.richLinkMessages.mProgressDialog;
            if (dialog != null) {
                dialog.dismiss();
                actions.richLinkMessages.mProgressDialog = null;
            }
            MessageManager.getInstance().refresh();
        });
    }
}
