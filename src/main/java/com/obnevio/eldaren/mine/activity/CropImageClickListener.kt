/*
 * Click handler for confirming a crop: it registers the completion listener, then asks the crop
 * view to save the cropped region asynchronously as JPEG to a new capture URI.
 */
package com.obnevio.eldaren.mine.activity

import android.graphics.Bitmap
import android.view.View
import com.evernote.ui.helper.MediaUriHelper
import com.theartofdev.edmodo.cropper.CropImageView
import com.obnevio.eldaren.R

class CropImageClickListener(private val cropActivity: CropPhotoActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // The listener is attached before the save starts so the async result reaches it; each
        // click replaces the previous listener.
        cropActivity.findViewById<CropImageView>(R.id.cropImageView)
            .setOnCropImageCompleteListener(CropCompleteListener(cropActivity))

        val out = MediaUriHelper.createCaptureUri(true)
        // Quality 90; width and height 0 with RequestSizeOptions.NONE keep the cropped size
        // unchanged.
        cropActivity.findViewById<CropImageView>(R.id.cropImageView).saveCroppedImageAsync(
            out,
            Bitmap.CompressFormat.JPEG,
            90,
            0,
            0,
            CropImageView.RequestSizeOptions.NONE
        )
    }
}
