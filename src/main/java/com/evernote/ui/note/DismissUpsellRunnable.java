/*
 * Records the templates upsell dismiss click; the fragment passed to the constructor is not
 * stored.
 */
package com.evernote.ui.note;

import com.evernote.client.tracker.Tracker;

class DismissUpsellRunnable implements Runnable {

    DismissUpsellRunnable(CeNoteFragment anonymousClass) {
    }

    @Override
    public void run() {
        Tracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template", null);
    }
}
