package com.evernote.android.room.entity

/** 反馈状态定义 */
enum class FeedbackState {
    /**
     * Ordinals follow declaration order, so add new states at the end.
     */
    NOT_FEEDBACK, // 没有反馈
    DONE_FEEDBACK // 已经完成反馈
}
