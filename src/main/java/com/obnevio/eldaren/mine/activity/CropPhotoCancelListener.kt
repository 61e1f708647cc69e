/*
 * Cancel handler that finishes the crop activity without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

class CropPhotoCancelListener(private val cropActivity: CropPhotoActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        cropActivity.finish()
    }
}
