package com.evernote.ui;

import android.view.View;

class FormattingBarArrowClickListener implements View.OnClickListener {
   final FormattingBar bar;

   FormattingBarArrowClickListener(FormattingBar bar) {
      this.bar = bar;
   }

   public void onClick(View view) {
      int direction;
      // 17 and 66 are View.FOCUS_LEFT and View.FOCUS_RIGHT; any other state hides the arrow (8 is
      // GONE).
      if(this.bar.scrollState == -1) {
         direction = 17;
      } else {
         if(this.bar.scrollState != 1) {
            FormattingBar.LOG.errorWithThrowable("mArrowView clicked when the scroll view is unscrollable", (Throwable)null);
            this.bar.arrowView.setVisibility(8);
            return;
         }

         direction = 66;
      }

      this.bar.scrollView.fullScroll(direction);
      // Taps within 300 ms are ignored until reenableRunnable enables the arrow again.
      this.bar.arrowView.setEnabled(false);
      this.bar.arrowView.postDelayed(this.bar.reenableRunnable, 300L);
   }
}
