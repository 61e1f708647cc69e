package com.evernote.ui.landing;

import android.view.View;

import click.ClickDebouncer;

class LandingBackClickListener implements View.OnClickListener {
    final LandingActivityV7 activity;

    LandingBackClickListener(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that the debouncer flags are dropped, so back runs once.
        if (ClickDebouncer.shouldIgnoreClick()) {
            return;
        }
        activity.onBackPressed();
    }
}
