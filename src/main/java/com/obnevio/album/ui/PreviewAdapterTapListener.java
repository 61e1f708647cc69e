/*
 * Tap listener for preview adapter items; the activity is ignored and taps have no effect.
 */
package com.obnevio.album.ui;

import android.view.View;

class PreviewAdapterTapListener implements View.OnClickListener {

      PreviewAdapterTapListener(PreviewActivity activity) {
      }

      @Override
      public void onClick(View view) {

      }
    }
