/*
 * Switches the registration fragment to its full register page on click.
 */
package com.evernote.ui.landing;

import android.view.View;

class ShowFullRegisterClickListener implements View.OnClickListener {

    final RegistrationFragment fragment;

    ShowFullRegisterClickListener(final RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The flag is set first, so the fragment already holds the full-page mode when its layout
        // is switched and it is told it will be shown.
        fragment.mShowFullRegisterPage = true;
        fragment.showFullRegisterLayout();
        fragment.fragmentWillBeShown(Boolean.TRUE);
    }
}
