/*
 * Returns the outcome of a uCrop bitmap crop to whoever started the crop activity, then closes
 * that activity. On success, the output URI, target aspect ratio, image size and offsets go back
 * as RESULT_OK extras. On failure, the throwable goes to the activity's setResultError instead.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.GestureCropImageView

class CropResultCallback internal constructor(
    private val activity: SolviraCropActivity,
    private val cropView: GestureCropImageView
) : BitmapCropCallback {
    override fun onBitmapCropped(
        resultUri: Uri,
        offsetX: Int,
        offsetY: Int,
        imageWidth: Int,
        imageHeight: Int
    ) {
        val targetAspectRatio = cropView.targetAspectRatio
        activity.setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra("com.yalantis.ucrop.OutputUri", resultUri)
                .putExtra("com.yalantis.ucrop.CropAspectRatio", targetAspectRatio)
                .putExtra("com.yalantis.ucrop.ImageWidth", imageWidth)
                .putExtra("com.yalantis.ucrop.ImageHeight", imageHeight)
                .putExtra("com.yalantis.ucrop.OffsetX", offsetX)
                .putExtra("com.yalantis.ucrop.OffsetY", offsetY)
        )
        // finish comes after setResult, so the caller receives the result that was just set.
        activity.finish()
    }

    override fun onCropFailure(t: Throwable) {
        activity.setResultError(t)
        activity.finish()
    }
}
