/*
 * Toggles one category tag on the room settings screen when its item is tapped, with at most three
 * tags selected. The item view's selected flag is the working state. It picks the icon, is copied
 * to the tag object and is then reported to the activity. The activity keeps the selected list
 * whose size the cap checks.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SysCategoryTags

internal class TagSelectClickListener(
    private val itemView: View,
    private val tag: SysCategoryTags,
    private val activity: SolviraRoomSettingActivity,
    params: ViewGroup.MarginLayoutParams
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // at most three tags can be selected; selected ones can still be deselected
        if (activity.selectedTags.size < 3 || itemView.isSelected) {
            // Flipping first means every step below reads the new state, not the old one.
            itemView.isSelected = !itemView.isSelected
            if (itemView.isSelected) {
                itemView.findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.tag_selected
                    )
                )
            } else {
                itemView.findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.tag_add
                    )
                )
            }
            // The tag object follows the view, so it stays in step with what is drawn.
            tag.selected = itemView.isSelected

            // Called last, after both the view and the tag already hold the new state.
            activity.updateSelectedTags(tag, itemView.isSelected)
        }
    }
}
