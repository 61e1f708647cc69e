/*
 * On a touch, activates the note editor unless it is already active or isFromSavedState is set. It
 * then sets that flag so later touches skip this, and returns false so the touch is not consumed.
 */
package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

class NoteTouchListener implements View.OnTouchListener {
  final NewNoteFragment fragment;

  NoteTouchListener(NewNoteFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (!fragment.editorHelper.isActive() && !fragment.isFromSavedState) {
      fragment.isFromSavedState = true;
      fragment.editorHelper.activate();
    }
    return false;
  }
}
