/*
 * Routes a click to one of two static handlers chosen by type, and casts the stored activity to
 * match that handler.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.discoveryinxiang.EverhubTopicListActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int type;
    public final Object activity;

    public ToolbarClickListener(BetterActivity betterActivity, int i) {
        this.type = i;
        this.activity = betterActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // Type 0 needs a HomeActivity, and every other value needs an
            // EverhubTopicListActivity. A mismatched activity fails with ClassCastException when
            // clicked.
            case 0:
                HomeActivity.onPrivacyMaskClick((HomeActivity) this.activity, view);
                return;
            default:
                EverhubTopicListActivity.onShareClicked((EverhubTopicListActivity) this.activity, view);
                return;
        }
    }
}
