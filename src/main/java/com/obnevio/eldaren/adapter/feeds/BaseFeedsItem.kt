/*
 * Base for one feed row. Subclasses give a layout id as viewType and extend bind, and each bind
 * first tints the row background, which is transparent unless overridden.
 */
package com.obnevio.eldaren.adapter.feeds

import android.content.res.ColorStateList
import android.graphics.Color

abstract class BaseFeedsItem<T> {
    var data: T? = null

    abstract val viewType: Int

    open fun getBackgroundTintColor(): Int {
        return Color.TRANSPARENT
    }

    open fun bind(holder: BaseFeedsViewHolder, position: Int) {
        holder.itemView.backgroundTintList = ColorStateList.valueOf(getBackgroundTintColor())
    }
}
