/*
 * Closes the screen hosting a MultiTierDisplayFragment when its dismiss button is clicked, after a
 * debug log line; the fragment's finishActivity does the closing.
 */
package com.evernote.ui.tiers;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    DismissClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MultiTierDisplayFragment.LOGGER.debugWithThrowable("setOnClickListeners/mDismissButtonTextView - dismiss button clicked", null);
        fragment.finishActivity();
    }
}
