/*
 * Holds a shared dialog width of 316 dp, converted to pixels once when first accessed.
 */
package com.obnevio.eldaren.dialog

import com.evernote.ui.helper.ScreenUtils

object DialogDimens {

    val width = ScreenUtils.dpToPx(316f)
}
