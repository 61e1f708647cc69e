/*
 * Lists source platforms, each carrying a string value equal to its constant name.
 */
package com.evernote.android.room.entity

enum class SourcePlatform(val value: String) {
    XHS("XHS"),
    TIKTOK("TIKTOK"),
    BILIBILI("BILIBILI"),
    CLIPPER_ERROR("CLIPPER_ERROR"),
    OTHER("OTHER"),
    ;
    companion object
}
