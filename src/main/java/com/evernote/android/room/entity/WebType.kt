/*
 * Classifies web pages into four kinds, each with a fixed Int code from 0 to 3.
 */
package com.evernote.android.room.entity

/** 网页类型 */
enum class WebType(val value: Int) {
    UNKNOWN(0),
    OTHER_WEB(1),
    BLACKLIST_WEB(2),
    WHITELIST_WEB(3),
}
