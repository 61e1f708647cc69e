/*
 * Handles taps on the editor toolbar's scroll arrow. It jumps the horizontal scroll view to one
 * end based on the toolbar's scrollState, then disables the arrow for a short time.
 */
package com.evernote.ui;

import android.view.View;

class ArrowClickListener implements View.OnClickListener {
  final NoteEditorToolbar toolbar;

  ArrowClickListener(NoteEditorToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public void onClick(View v) {
    int direction;

    // scrollState -1 scrolls fully left, 1 fully right; any other state hides the arrow.
    if (toolbar.scrollState == -1) {
      direction = View.FOCUS_LEFT;
    } else if (toolbar.scrollState == 1) {
      direction = View.FOCUS_RIGHT;
    } else {
      NoteEditorToolbar.LOGGER.error("mArrowView clicked when the scroll view is unscrollable", null);
      toolbar.arrowView.setVisibility(View.GONE);
      return;
    }
    toolbar.scrollView.fullScroll(direction);
    // The arrow is disabled here and enableArrowRunnable is posted to run 300 ms later, so
    // repeated taps in that window start no further full scrolls.
    toolbar.arrowView.setEnabled(false);
    toolbar.arrowView.postDelayed(toolbar.enableArrowRunnable, 300);
  }

}
