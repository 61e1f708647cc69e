/*
 * Handles a tap on the AI upsell: it starts the paywall payment offer from the host activity, then
 * removes and hides the upsell container and records the acceptance.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.paywall.dialog.AiPayWallController;

class NewNoteWalnutsUpsellListener implements View.OnClickListener {
    final NewNoteFragment noteFragment;

    NewNoteWalnutsUpsellListener(NewNoteFragment noteFragment) {
        this.noteFragment = noteFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Uses the same context string as the document-search upsell, so both taps report one
        // placement.
        AiPayWallController.INSTANCE.startOfferPayment(this.noteFragment.getHostActivity(), "ctxt_docSearch_sawFile");
        this.noteFragment.upsellContainer.removeAllViews();
        this.noteFragment.upsellContainer.setVisibility(View.GONE);
        NewNoteFragment.trackSawFile(this.noteFragment, "accepted_upsell_walnuts");
    }
}
