/*
 * On click, unselects the tag, removes it from the activity's selected tags and re-renders every
 * tag.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.view.ViewGroup
import com.obnevio.eldaren.bean.SysCategoryTags

/**
 * Removes a selected tag and redraws the tag list.
 */
internal class TagDeselectClickListener(
    private val tag: SysCategoryTags,
    private val activity: SolviraRoomCreateActivity,
    params: ViewGroup.MarginLayoutParams
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The flag is cleared before toggleSelectedTag and renderAllTags run.
        tag.selected = false
        activity.toggleSelectedTag(tag, false)
        activity.renderAllTags()
    }

}
