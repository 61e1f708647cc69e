package com.evernote.ui;

/** Shows the Collect prompt on the drawer screen (posted with a delay after launch). */
class EnterClickListener implements Runnable {
    final DrawerAbstractActivity activity;

    EnterClickListener(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DrawerAbstractActivity.showCollectPrompt(activity);
    }
}
