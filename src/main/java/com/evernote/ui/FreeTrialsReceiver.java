/*
 * Reacts to a broadcast by hiding the free-trials inspirational card when the fragment's account
 * is premium. For other accounts the broadcast does nothing, whatever its intent holds.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.messages.InspirationalCards;

class FreeTrialsReceiver extends BroadcastReceiver {
  final NoteListFragment fragment;

  FreeTrialsReceiver(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (fragment.getAccount().getInfo().isPremium()) {
      InspirationalCards.hideFreeTrialsCard(fragment.getAccount());
    }
  }
}
