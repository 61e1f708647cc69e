/*
 * Close button handler that finishes the tier carousel activity.
 */
package com.evernote.ui;

import android.view.View;

public final class NewTierCarouselCloseListener implements View.OnClickListener {
    public final NewTierCarouselActivity activity;

    public NewTierCarouselCloseListener(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
