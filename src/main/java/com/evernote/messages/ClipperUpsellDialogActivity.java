/*
 * Shows a dialog about the web clipper with a single "got it" button. It tracks when the dialog is
 * seen and when it is dismissed.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.eldaren.R;

/**
 * Tells the user about the web clipper after a new note; shown and dismissed are tracked.
 */
public class ClipperUpsellDialogActivity extends MaterialDialogActivity {

    @Override
    public MessageType.MessageKey getMessageId() {
        return MessageType.MessageKey.CLIPPER_UPSELL;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitleRes(R.string.clipper_education_title);
        showMessageRes(R.string.clipper_education_text);

        // Tracks "seen" only on first creation, so recreating the screen with saved state does not
        // count it twice.
        if (savedInstanceState == null) {
            Tracker.trackEvent("clipper", "saw_dialog", "ctxt_clipper_upsell_dialog", null);
        }

        setPositiveButtonRes(R.string.got_it, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tracks the dismissal before closing the dialog.
                Tracker.trackEvent("clipper", "dismissed_dialog", "ctxt_clipper_upsell_dialog", null);
                dismissDialog();
            }
        });
    }
}
