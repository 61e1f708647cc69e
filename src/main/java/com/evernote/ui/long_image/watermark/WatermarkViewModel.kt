package com.evernote.ui.long_image.watermark

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import text2.AppUtils2

/** Watermark chosen for the long image, shared by the preview screen's fragments; null for none. */
class WatermarkViewModel : ViewModel() {
    val selectedWatermark = MutableLiveData<WatermarkHolder?>()
}

/** Id of the held watermark material, 0 when none is held. */
val WatermarkHolder.watermarkId: Int
    get() = AppUtils2.getWatermarkId(this)
