package com.evernote.ui;

import android.content.Intent;

/**
 * Wraps startActivity so the launch can run later from a queue.
 */
class StartActivityRunnable implements Runnable {
  final ContextFragment fragment;
  final Intent intent;

  StartActivityRunnable(ContextFragment fragment, Intent intent) {
    this.fragment = fragment;
    this.intent = intent;
  }

  @Override
  public void run() {
    fragment.startActivity(intent);
  }
}
