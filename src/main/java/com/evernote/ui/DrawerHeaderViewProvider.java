/*
 * Supplies the tutorial prompt with the view it points at: the anchor view that ActionBarUtils
 * finds in the activity's main toolbar.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.ActionBarUtils;
import prompt.TutorialPrompt;

class DrawerHeaderViewProvider implements TutorialPrompt.HeaderViewCallback {
    final DrawerAbstractActivity activity;

    DrawerHeaderViewProvider(DrawerAbstractActivity activity) {
        this.activity = activity;
    }
    @Override
    public View getTargetView() {
        return ActionBarUtils.getAnchorView(activity.mainToolbar());
    }
}
