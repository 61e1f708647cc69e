/*
 * Applies a clicked sort option. It marks only that row as selected and lets the row update itself
 * through clickValue. It then copies the row's sort and orderBy into the screen result and posts
 * it.
 */
package com.obnevio.eldaren.activity

import eldaren.model.SortOption

/**
 * Selects the clicked sort option and applies it to the screen result.
 */
internal class SortItemClickHandler(
    private val activity: SolviraMainDrawRightActivity,
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val clickBean = activity.getSortList()[position]
        // Re-clicking the selected row keeps the selection, but clickValue still runs on it.
        if (!clickBean.isSelect) {
            activity.getSortList().forEachIndexed { index, sortBean ->
                sortBean.isSelect = index == position
            }
        }
        clickBean.clickValue()
        activity.adapterSort.notifyDataSetChanged()
        activity.screenResultBean.sort = clickBean.sort
        activity.screenResultBean.orderBy = clickBean.orderBy
        activity.postScreenResult()
        if (clickBean.sort == SortOption.SORT_TIME) {
            activity.logEvent("time_click")
        }else {
            activity.logEvent("title_click")
        }
    }

}
