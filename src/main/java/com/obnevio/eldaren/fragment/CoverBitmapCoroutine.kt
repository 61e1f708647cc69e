/*
 * Pulls up to four palette swatches from a cover bitmap, logs how long that took and hands the
 * swatches to showColors.
 */
package com.obnevio.eldaren.fragment

import app.util.AppUtils
import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PicSaveDialogFragment.coverBitmapCoroutine(
    resource: Bitmap
) {
    val timeMillis = System.currentTimeMillis()
    // Palette generation blocks, so it runs on the IO dispatcher; withContext resumes on the
    // caller's context afterwards.
    val palette = withContext(Dispatchers.IO) {
        Palette.from(resource).maximumColorCount(4).generate()
    }
    AppUtils.logDebug("cost = ${System.currentTimeMillis() - timeMillis}")
    showColors(palette?.swatches)
}
