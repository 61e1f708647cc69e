package com.evernote.ui.long_image.theme

import android.graphics.Bitmap
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip

/**
 * One theme in the long-image theme list: its material, a locally rendered preview if there is one,
 * and the list state shown by [ThemeItemView].
 */
class ThemeItem(
    val material: MaterialVip<LargeImageTheme>,
    var status: ActionStatus,
    var isSelected: Boolean,
    var hasPermission: Boolean,
    var preview: Preview? = null
) {
    /** A preview rendered on the device, shown instead of the remote thumbnail. */
    class Preview(val bitmap: Bitmap?)

    val themeId: Int get() = material.id
}
