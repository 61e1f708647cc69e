/*
 * Dismisses the attachment dialog when the list, measured at rest, has been dragged down far
 * enough.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AbsListView;

class NoteAttachmentScrollListener extends ScrollDirectionListener {
   final NoteAttachmentDialog dialog;

   NoteAttachmentScrollListener(NoteAttachmentDialog dialog) {
      this.dialog = dialog;
   }

   public void onScrollDirection(AbsListView view, int scrollState, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Only scrollState 0 (SCROLL_STATE_IDLE) is handled, so the movement is measured between
      // idle points.
      if(scrollState == 0) {
         View firstChild = view.getChildAt(0);
         if(firstChild == null) {
            return;
         }

         int top = firstChild.getTop();
         // Dismiss once the list has been pulled down far enough past its last position.
         if(this.dialog.lastScrollTop != Integer.MAX_VALUE && this.dialog.lastScrollTop - top < -150) {
            this.dialog.dismiss();
         }

         // top is stored even after a dismissal and becomes the base for the next idle check.
         this.dialog.lastScrollTop = top;
      }

   }
}
