/*
 * Toggles a tag's view on click. It flips the view's selected state and swaps the icon between the
 * selected and add drawables. It then copies the state to the tag and to the activity's selected
 * tag list.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SysCategoryTags

/**
 * Toggles a category tag; once three tags are selected only deselecting is possible.
 */
internal class TagSelectClickListener3(
    private val itemView: View,
    private val tag: SysCategoryTags,
    private val activity: SolviraRoomCreateActivity,
    params: ViewGroup.MarginLayoutParams
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Once three tags are chosen, a new one can't be added, but a selected view can still be
        // unselected.
        if (activity.selectedTags.size >= 3 && !itemView.isSelected) {
            return
        }
        itemView.isSelected = !itemView.isSelected
        if (itemView.isSelected) {
            itemView.findViewById<ImageView>(R.id.image)
                .setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tag_selected))
        } else {
            itemView.findViewById<ImageView>(R.id.image)
                .setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tag_add))
        }
        // The tag flag follows the view state after the flip.
        tag.selected = itemView.isSelected
        activity.toggleSelectedTag(tag, itemView.isSelected)
    }

}
