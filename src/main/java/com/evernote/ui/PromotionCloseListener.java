/*
 * Finishes the promotion list activity on any click of the view it is attached to.
 */
package com.evernote.ui;

import android.view.View;

class PromotionCloseListener implements View.OnClickListener {
    final PromotionListActivity activity;

    PromotionCloseListener(PromotionListActivity promotionListActivity) {
        activity = promotionListActivity;
    }


    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
