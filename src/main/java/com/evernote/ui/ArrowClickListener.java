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

    // scrollState -1 scrolls fully left (17 is FOCUS_LEFT), 1 fully right (66 is FOCUS_RIGHT); any
    // other state hides the arrow (8 is GONE).
    if (toolbar.scrollState == -1) {
      direction = 17;
    } else if (toolbar.scrollState == 1) {
      direction = 66;
    } else {
      NoteEditorToolbar.LOGGER.error("mArrowView clicked when the scroll view is unscrollable", null);
      toolbar.arrowView.setVisibility(8);
      return;
    }
    toolbar.scrollView.fullScroll(direction);
    // The arrow stays disabled until enableArrowRunnable runs 300 ms later, so taps during the
    // scroll are ignored.
    toolbar.arrowView.setEnabled(false);
    toolbar.arrowView.postDelayed(toolbar.enableArrowRunnable, 300);
  }

}
