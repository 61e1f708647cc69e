/*
 * Returns the activity's current PreviewFile, with its position and selected files, as the
 * RESULT_OK extra. It uses the same key the activity reads the extra from, then closes the
 * activity.
 */
package com.obnevio.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PreviewDoneListener implements View.OnClickListener {
      final PreviewActivity activity;

      PreviewDoneListener(PreviewActivity activity) {
        this.activity = activity;
      }

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_PREVIEW_IMAGES", activity.previewFile);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }
    }
