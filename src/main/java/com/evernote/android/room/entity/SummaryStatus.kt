package com.evernote.android.room.entity

enum class SummaryStatus {
    /**
     * Ordinals follow declaration order, so add new statuses at the end.
     */
    PENDING, //  等待创建
    NOT_HAVE_SUMMARY, // 无法创建
    CREATED_SUMMARY // 创建成功
}
