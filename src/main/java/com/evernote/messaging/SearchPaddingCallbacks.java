/*
 * Gives the empty-state search bar a bottom inset of 25 dp converted to pixels and no top inset,
 * the same values as the provider in onCreateView; the constructor argument is not kept.
 */
package com.evernote.messaging;

import com.evernote.ui.SearchBarController;
import com.evernote.ui.helper.ScreenUtils;

class SearchPaddingCallbacks implements SearchBarController.InsetsProvider {

    SearchPaddingCallbacks(ThreadListUpdater updater) {
    }

    @Override
    public int getBottomInset() {
        return ScreenUtils.dpToPx(25.0F);
    }

    @Override
    public int getTopInset() {
        return 0;
    }
}
