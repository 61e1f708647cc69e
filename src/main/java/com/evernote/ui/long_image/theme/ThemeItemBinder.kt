/*
 * Binds ThemeItem entries for a multitype adapter onto ThemeItemView tiles created at wrap-content
 * size. On each bind it sets the click handler, then picks a thumbnail source, then applies
 * status, selection and badge through setData.
 */
package com.evernote.ui.long_image.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.material.vip.common.bean.LargeImageTheme
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.sdk27.coroutines.onClick

class ThemeItemBinder(
    val onThemeSelected: (theme: ThemeItem, isNew: Boolean) -> Unit
) : ItemViewBinder<ThemeItem, ThemeItemBinder.Holder>() {

    class Holder(val view: ThemeItemView) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(
        holder: Holder,
        item: ThemeItem
    ) {
        with(holder.view) {
            onClick {
                // The second argument is true only when the tapped item is not selected yet.
                onThemeSelected(item, !item.isSelected)
            }
            // A preview bitmap, when present, takes precedence over the theme entity's thumbnail.
            if (item.preview?.bitmap != null) {
                setThumbnail(item.preview?.bitmap)
            } else {
                // The cast throws if entity is non-null and not a LargeImageTheme.
                setThumbnail((item.material.entity as LargeImageTheme?)?.thumbnail)
            }
            setData(item)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        return Holder(ThemeItemView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }
}
