/*
 * Keeps the content type rows in step with screenResultBean.contentTypeList when a row is clicked.
 * The no-limit option excludes every specific type, and choosing a specific type drops no limit.
 * Deselecting the only chosen type falls back to no limit. Row 0's select flag is used as the
 * no-limit flag. Each accepted click redraws adapterContent and posts the result.
 */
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
        // In full-screen view with the shorthand type chosen, the content filter can't be changed.
        if (ShowFrom.isFullScreen(activity.showFrom) && activity.solviraSelectType == SolviraType.SHORTHAND_TYPE){
            return
        }
        val contentTypeList = activity.getContentTypeList()
        val selectBean = contentTypeList[position]
        val noLimit = TypeFilterOption.TYPE_NO_LIMIT
        if (selectBean == noLimit) {
            // Clicking no limit while it is already active changes nothing and logs nothing.
            if (activity.screenResultBean.contentTypeList.contains(noLimit)) return
            selectBean.select = true
            contentTypeList.forEach {
                if (it != noLimit) it.select = false
            }
            activity.screenResultBean.contentTypeList.clear()
            activity.screenResultBean.contentTypeList.add(noLimit)
            activity.logEvent("contenttype_click", "1")
        } else {
            // Clicking the only chosen type swaps it for no limit, so [A] becomes [noLimit].
            if (activity.screenResultBean.contentTypeList.size == 1
                && selectBean == activity.screenResultBean.contentTypeList[0]
            ) {
                contentTypeList[0].select = true
                activity.screenResultBean.contentTypeList.add(noLimit)
                selectBean.select = false
                activity.screenResultBean.contentTypeList.remove(selectBean)
            } else {
                // Picking a specific type first removes no limit, whose flag is read from row 0.
                if (contentTypeList[0].select) {
                    contentTypeList[0].select = false
                    activity.screenResultBean.contentTypeList.remove(noLimit)
                }
                if (selectBean.select) {
                    // If this is the last chosen type, deselecting it is refused.
                    if (activity.screenResultBean.contentTypeList.size == 1) {
                        return
                    }
                    selectBean.select = false
                    activity.screenResultBean.contentTypeList.remove(selectBean)
                } else {
                    selectBean.select = true
                    activity.screenResultBean.contentTypeList.add(selectBean)
                }
            }
            activity.logEvent("contenttype_click", "2")
        }
        activity.adapterContent.notifyDataSetChanged()
        activity.postScreenResult()
    }

}
