package com.evernote.ui.landing;

import android.view.View;

class LandingBackClickListener implements View.OnClickListener {
    final LandingActivityV7 activity;

    LandingBackClickListener(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps (under 300 ms apart) are dropped, so back runs once.
        if (com.obnevio.utils.ToastUtils2.INSTANCE.isFastClick()) {
            return;
        }
        activity.onBackPressed();
    }
}
