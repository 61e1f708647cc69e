/*
 * Handles a click on a smart filter row. Clicking the active filter clears it; clicking any other
 * filter makes it the only selected one. Both paths update the activity's
 * screenResultBean.article, redraw adapterArticle and post the screen result, but only a new
 * selection logs an event.
 */
package com.obnevio.eldaren.activity

import eldaren.model.AiScreenType

/**
 * Selects the clicked smart filter, or clears it when it is already the active one.
 */
internal class ArticleFilterClickHandler(
    private val activity: SolviraMainDrawRightActivity,
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val articleTypeList = activity.getArticleTypeList()
        val selectBean = articleTypeList[position]
        // Equality with the stored article decides between clearing and selecting.
        if (activity.screenResultBean.article == selectBean) {
            activity.screenResultBean.article = null
            val select = ArrayList<AiScreenType>()
            for (r in articleTypeList) {
                if (r == selectBean) {
                    select.add(r)
                }
            }
            select[0].select = false
            activity.adapterArticle.notifyDataSetChanged()
            activity.postScreenResult()
        } else {
            articleTypeList.forEach {
                it.select = (it == selectBean)
            }
            activity.screenResultBean.article = selectBean
            activity.postScreenResult()
            activity.adapterArticle.notifyDataSetChanged()
            // Only these four types log a click event; any other type logs nothing.
            when(selectBean) {
                AiScreenType.TYPE_UN_READ -> {
                    activity.logEvent("smart_unread_click")
                }
                AiScreenType.TYPE_RECENTLY -> {
                    activity.logEvent("smart_recentread_click")
                }
                AiScreenType.TYPE_AGAIN -> {
                    activity.logEvent("smart_moreread_click")
                }
                AiScreenType.TYPE_TAGGING -> {
                    activity.logEvent("smart_comment_click")
                }
                else -> {
                }
            }
        }
    }

}
