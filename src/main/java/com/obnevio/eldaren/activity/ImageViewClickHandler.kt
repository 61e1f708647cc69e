/*
 * Sends any image view click to the detail screen's share handler, whichever view was clicked.
 */
package com.obnevio.eldaren.activity

import android.widget.ImageView

class ImageViewClickHandler(private val activity: BasePublishSolviraDetailActivity) : (ImageView) -> Unit {
    override fun invoke(iv: ImageView) {
        activity.onShareClicked()
    }

}
