package com.obnevio.eldaren.mine.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.theartofdev.edmodo.cropper.CropImageView
import com.obnevio.eldaren.R

class CropImageTarget(private val activity: CropPhotoActivity) : q1.c_2<Bitmap>() {

    /**
     * Load failures are ignored, and the crop view keeps whatever image it already had.
     */
    override fun j(errorDrawable: Drawable?) {
    }

    override fun h(resource: Bitmap, transition: r1.d_2<in Bitmap>?) {
        activity.findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(resource)
    }
}
