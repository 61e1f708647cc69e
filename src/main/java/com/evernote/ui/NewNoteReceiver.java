/*
 * Broadcast receiver that ignores the intent's contents and, on each broadcast, updates the
 * fragment's state and then redraws its views, in that order.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewNoteReceiver extends BroadcastReceiver {

    NewNoteReceiver(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.handleStateChange();
        fragment.refreshViews();
    }
}
