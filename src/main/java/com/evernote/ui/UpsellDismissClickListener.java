package com.evernote.ui;

import android.view.View;

class UpsellDismissClickListener
implements android.view.View.OnClickListener
{
    final NewNoteFragment fragment;

    UpsellDismissClickListener(NewNoteFragment newnotefragment)
    {
        fragment = newnotefragment;
    }

    /**
     * Empties the upsell container and hides it (View.GONE, so it takes no space). Then it
     * tracks the dismissal.
     */
    public void onClick(View view)
    {
        fragment.upsellContainer.removeAllViews();
        fragment.upsellContainer.setVisibility(View.GONE);
        NewNoteFragment.trackSawFile(fragment, "dismissed_upsell");
    }
}
