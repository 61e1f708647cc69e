/*
 * Defers launching the given intent from the context fragment, so the start can be posted and run
 * later instead of at once.
 */
package com.evernote.ui;

import android.content.Intent;

class ContextStartActivityRunnable implements Runnable {
  final ContextFragment fragment;
  final Intent intent;

  ContextStartActivityRunnable(ContextFragment fragment, Intent intent) {
    this.fragment = fragment;
    this.intent = intent;
  }

  @Override
  public void run() {
    fragment.startActivity(intent);
  }
}
