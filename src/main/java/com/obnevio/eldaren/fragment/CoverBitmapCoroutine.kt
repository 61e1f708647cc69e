package com.obnevio.eldaren.fragment

import app.util.AppUtils
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PicSaveDialogFragment.coverBitmapCoroutine(
    resource: Bitmap
) {
    // A null result still calls showColors, passing null; only the elapsed time is logged.
    val timeMillis = System.currentTimeMillis()
    val paletteBean = withContext(Dispatchers.b()) {
        ll.a_2.a(resource, 4)
    }
    AppUtils.logDebug("cost = ${System.currentTimeMillis() - timeMillis}")
    showColors(paletteBean?.a)
}
