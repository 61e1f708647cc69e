/*
 * Click listener for preview adapter items; its constructor and its click handler do nothing.
 */
package com.obnevio.album.ui;

import android.view.View;

class PreviewAdapterClickListener implements View.OnClickListener {

      PreviewAdapterClickListener(PreviewActivity activity) {
      }

      @Override
      public void onClick(View v) {
      }
    }
