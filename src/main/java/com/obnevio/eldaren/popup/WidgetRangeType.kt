/*
 * Enumerates the two ways a widget selects collections: by time or count.
 */
package com.obnevio.eldaren.popup

enum class WidgetRangeType {
    /**
     * 按时间范围选取收藏
     */
    TIME,

    /**
     * 按个数类选取收藏
     */
    NUMBER
}
