package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip

/**
 * Holds the watermark material chosen for a long image; [vip] is null while none is chosen.
 */
class WatermarkHolder(var vip: MaterialVip<LargeImageWaterMark>? = null)
