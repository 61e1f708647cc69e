/*
 * Request body that saves feedback on one item; the feedback pairs a type with a string value.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 保存反馈的请求入参
 */
@Keep
data class SolviraSaveFeedbackRequest(
    val feedback: Feedback,
    val itemGuid: String,
) {

    @Keep
    data class Feedback(
        val type: FeedbackType,
        val value: String,
    )

    @Keep
    enum class FeedbackType(value: Int) {
        SUMMARY(0);
    }

    companion object {
        /**
         * GOOD and BAD are strings, matching the type of Feedback.value.
         */
        const val GOOD = "1"
        const val BAD = "0"
    }
}
