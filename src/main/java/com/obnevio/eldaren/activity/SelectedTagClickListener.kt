/*
 * Deselects a tag on click by clearing its flag, reporting it to the activity with false, then
 * re-rendering all tags.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.view.ViewGroup
import com.obnevio.eldaren.bean.SysCategoryTags

class SelectedTagClickListener(private val tags: SysCategoryTags, private val activity: SolviraRoomSettingActivity,
                              layoutParams: ViewGroup.MarginLayoutParams) : View.OnClickListener {

    override fun onClick(v: View) {
        // 取消选中
        tags.selected = false
        activity.updateSelectedTags(tags, false)
        activity.renderAllTags()
    }
}
