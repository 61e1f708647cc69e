/*
 * Keeps the toolbar's scroll arrow in step with horizontal scrolling by refreshing it on every
 * scroll change. It also clears ignoreNextScroll once any scroll event has arrived.
 */
package com.evernote.ui;

import com.evernote.ui.widget.ObservableHorizontalScrollView;

class ToolbarScrollListener implements ObservableHorizontalScrollView.ScrollListener {
  final NoteEditorToolbar toolbar;

  ToolbarScrollListener(NoteEditorToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public void onScrollChanged(ObservableHorizontalScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    toolbar.updateArrowView();
    if (toolbar.ignoreNextScroll) {
      toolbar.ignoreNextScroll = false;
    }
  }
}
