/*
 * Crop completion callback that hands the cropped image URI back to the caller under
 * "crop_image_uri" with RESULT_OK, then closes the crop screen.
 */
package com.obnevio.eldaren.mine.activity

import android.app.Activity
import android.content.Intent
import com.theartofdev.edmodo.cropper.CropImageView

class CropCompleteListener(private val cropActivity: CropPhotoActivity) : CropImageView.OnCropImageCompleteListener {

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        // On an error or a missing URI nothing happens: no result is set and the activity stays
        // open.
        if (result.getError() == null && result.getUri() != null) {
            val intent = Intent()
            intent.putExtra("crop_image_uri", result.getUri())
            cropActivity.setResult(Activity.RESULT_OK, intent)
            cropActivity.finish()
        }
    }
}
