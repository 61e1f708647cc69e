/*
 * Binds an empty theme entry for a multitype RecyclerView adapter. Each holder gets a freshly
 * built EmptyMaterialView. Binding wires the click to the constructor callback with the bound
 * item, always shows the VIP badge and mirrors the item's selection state.
 */
package com.evernote.ui.long_image.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.long_image.EmptyMaterialView
import me.drakeet.multitype.ItemViewBinder

class EmptyThemeItemBinder(val clickListener: (EmptyThemeItem) -> Unit) :
    ItemViewBinder<EmptyThemeItem, EmptyThemeItemBinder.Holder>() {

    class Holder(val view: EmptyMaterialView) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(
        holder: Holder,
        item: EmptyThemeItem
    ) {
        holder.view.setOnClickListener {
            clickListener.invoke(item)
        }
        holder.view.setVipBadge(true)
        holder.view.setSelected(item.isSelected)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        return Holder(EmptyMaterialView(parent.context))
    }
}
