package com.evernote.ui;

/** Shows the Collect prompt on the drawer screen (posted with a delay after launch). */
class ShowCollectPromptRunnable implements Runnable {
    final DrawerAbstractActivity activity;

    ShowCollectPromptRunnable(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DrawerAbstractActivity.showCollectPrompt(activity);
    }
}
