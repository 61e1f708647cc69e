package com.obnevio.eldaren.mine.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.theartofdev.edmodo.cropper.CropImageView
import com.obnevio.eldaren.R

class CropImageTarget(private val activity: CropPhotoActivity) : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

    /**
     * A cleared load is ignored, and the crop view keeps whatever image it already had.
     */
    override fun onLoadCleared(errorDrawable: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
        activity.findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(resource)
    }
}
