/*
 * Supplies a new tree layout config on each call: single column, 17 dp indent, rows of 60 + 28 dp,
 * and content as wide as the display minus 13 dp, read from the application's display metrics at
 * call time.
 */
package com.obnevio.eldaren.dialog

import android.util.DisplayMetrics
import com.evernote.Evernote
import com.obnevio.eldaren.widget.tree.TreeLayoutProvider
import display.DisplayUtils as DimensionUtils

private object TreeLayoutConfigSupplier : Function0<TreeLayoutConfigSupplier.TreeLayoutConfig> {
    class TreeLayoutConfig : TreeLayoutProvider {
        override fun contentWidth(): Int {
            val dm: DisplayMetrics =
                Evernote.getEvernoteApplicationContext().resources.displayMetrics
            return dm.widthPixels - DimensionUtils.dpToPx(13)
        }

        override fun itemHeight(): Int = DimensionUtils.dpToPx(60) + DimensionUtils.dpToPx(28)

        override fun indentWidth(): Int = DimensionUtils.dpToPx(17)

        override fun spanCount(): Int = 1
    }

    override fun invoke(): TreeLayoutConfig {
        return TreeLayoutConfig()
    }

}
