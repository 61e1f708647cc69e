/*
 * Scrolls the formatting bar fully to one side when its arrow is clicked. A scrollState of -1
 * scrolls left and a scrollState of 1 scrolls right.
 */
package com.evernote.ui;

import android.view.View;

class FormattingBarArrowClickListener implements View.OnClickListener {
   final FormattingBar bar;

   FormattingBarArrowClickListener(FormattingBar bar) {
      this.bar = bar;
   }

   public void onClick(View view) {
      int direction;
      // Any other state hides the arrow.
      if(this.bar.scrollState == -1) {
         direction = View.FOCUS_LEFT;
      } else {
         if(this.bar.scrollState != 1) {
            // Any other state is logged as an error and the arrow is hidden, with no scroll.
            FormattingBar.LOG.errorWithThrowable("mArrowView clicked when the scroll view is unscrollable", (Throwable)null);
            this.bar.arrowView.setVisibility(View.GONE);
            return;
         }

         direction = View.FOCUS_RIGHT;
      }

      this.bar.scrollView.fullScroll(direction);
      // The arrow stays disabled at least until the bar's reenableRunnable runs 300 ms later.
      this.bar.arrowView.setEnabled(false);
      this.bar.arrowView.postDelayed(this.bar.reenableRunnable, 300L);
   }
}
