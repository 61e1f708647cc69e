package com.obnevio.eldaren.activity

import solvira.SolviraType
import eldaren.model.ShowFrom
import eldaren.model.TypeFilterOption

/**
 * Toggles the clicked content type filter; "no limit" excludes every other type.
 */
internal class ContentTypeClickHandler(
    private val activity: SolviraMainDrawRightActivity,
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // In full-screen mode, content type filtering is locked while the shorthand type is
        // selected.
        if (ShowFrom.isFullScreen(activity.showFrom) && activity.solviraSelectType == SolviraType.SHORTHAND_TYPE){
            return
        }
        val contentTypeList = activity.screenContentList
        val selectBean = contentTypeList[position]
        val noLimit = TypeFilterOption.TYPE_NO_LIMIT
        if (selectBean == noLimit) {
            // Clicking "no limit" while it is active does nothing, so it cannot be turned off
            // directly.
            if (activity.screenResultBean.contentTypeList.contains(noLimit)) return
            selectBean.isSelect = true
            contentTypeList.forEach {
                if (it != noLimit) it.isSelect = false
            }
            activity.screenResultBean.contentTypeList.clear()
            activity.screenResultBean.contentTypeList.add(noLimit)
            activity.logEvent("contenttype_click", "1")
        } else {
            // Deselecting the only chosen type falls back to "no limit", so the result list is
            // never left empty.
            if (activity.screenResultBean.contentTypeList.size == 1
                && selectBean == activity.screenResultBean.contentTypeList[0]
            ) {
                // Entry 0 of the list is treated as the "no limit" option here and below.
                contentTypeList[0].isSelect = true
                activity.screenResultBean.contentTypeList.add(noLimit)
                selectBean.isSelect = false
                activity.screenResultBean.contentTypeList.remove(selectBean)
            } else {
                // Picking a specific type clears "no limit" first.
                if (contentTypeList[0].isSelect) {
                    contentTypeList[0].isSelect = false
                    activity.screenResultBean.contentTypeList.remove(noLimit)
                }
                if (selectBean.isSelect) {
                    // The last remaining type cannot be deselected.
                    if (activity.screenResultBean.contentTypeList.size == 1) {
                        return
                    }
                    selectBean.isSelect = false
                    activity.screenResultBean.contentTypeList.remove(selectBean)
                } else {
                    selectBean.isSelect = true
                    activity.screenResultBean.contentTypeList.add(selectBean)
                }
            }
            activity.logEvent("contenttype_click", "2")
        }
        activity.contentAdapter.notifyDataSetChanged()
        activity.postScreenResult()
    }

}
