/*
 * Enumerates notation kinds: text, image, video, document, attachment and other.
 */
package com.evernote.android.room.entity

enum class NotationType {
    TEXT_NOTATION, // 文本标注
    IMAGE_NOTATION,
    VIDEO_NOTATION, // 视频标注
    DOC_NOTATION, // 文档标注
    ATTACHMENT_NOTATION, // 附件标注
    OTHER_NOTATION
}
