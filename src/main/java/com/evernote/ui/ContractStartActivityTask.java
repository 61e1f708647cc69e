/*
 * Runnable that, when run, launches the held intent from the held ContractNoUiActivity, so the
 * launch can be scheduled as a task instead of done at once.
 */
package com.evernote.ui;

import android.content.Intent;

class ContractStartActivityTask implements Runnable {

    ContractStartActivityTask(final ContractNoUiActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    final ContractNoUiActivity activity;
    final Intent intent;
    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
