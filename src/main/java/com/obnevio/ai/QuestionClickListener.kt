/*
 * Handles a tapped suggested question by logging an analytics event, sending the link text as the
 * query, then calling onScrollDragging.
 */
package com.obnevio.ai

/**
 * 推荐问题的点击监听者
 *
 */
class QuestionClickListener internal constructor(
        private val activity: PdfAiChatActivity
) : PdfAiChatAdapter.OnLinkClickListener {
    override fun onLinkClick(link: String) {
        activity.logAnalyticsFromViewModel("click_question_advise")
        activity.sendQuestionFromViewModel(link)
        activity.onScrollDragging()
    }

}
