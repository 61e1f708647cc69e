/*
 * Enumerates the two kinds of content a home-screen widget can display.
 */
package com.obnevio.eldaren.popup

enum class WidgetContentType {
    /**今日高光*/
    HIGH_LIGHT,

    /**收藏回顾*/
    COLLECTION_REVIEW
}
