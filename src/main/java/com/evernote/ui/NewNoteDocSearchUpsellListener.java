/*
 * Handles a tap on the document-search upsell in a new note: it opens the tier carousel on PRO
 * with SEARCH highlighted, removes the upsell from the note and records that it was accepted.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import tiers.ServiceLevel;

class NewNoteDocSearchUpsellListener implements View.OnClickListener {
    final NewNoteFragment noteFragment;

    NewNoteDocSearchUpsellListener(NewNoteFragment noteFragment) {
        this.noteFragment = noteFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The carousel opens for the fragment's account with PRO preselected, and the context
        // string marks where the upsell came from.
        Intent intentCreateCarouselIntent = TierCarouselActivity.createCarouselIntent(this.noteFragment.getAccount(), this.noteFragment.mActivity, true, ServiceLevel.PRO, "ctxt_docSearch_sawFile");
        // Marks SEARCH as the feature the carousel highlights.
        TierCarouselActivity.addHighlightedFeatureToIntent(intentCreateCarouselIntent, "SEARCH");
        ((EvernoteFragmentActivity) this.noteFragment.mActivity).startActivity(intentCreateCarouselIntent);
        this.noteFragment.upsellContainer.removeAllViews();
        // GONE, so the emptied container takes no layout space.
        this.noteFragment.upsellContainer.setVisibility(View.GONE);
        // Recorded after the container is cleared, under the label for an accepted upsell.
        NewNoteFragment.trackSawFile(this.noteFragment, "accepted_upsell");
    }
}
