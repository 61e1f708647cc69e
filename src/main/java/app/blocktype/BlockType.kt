/*
 * Maps each block kind to the string that identifies it, and maps strings back. fromType checks
 * the entries in declaration order using TextUtils.equals and returns the first entry whose type
 * matches. A null or unmatched string gives UNKNOWN, because no entry's type is null.
 */
package app.blocktype

import android.text.TextUtils

enum class BlockType {
    TABLE("table"),
    SMART_TABLE("smarttable"),
    BOOKMARK("bookmark"),
    CALLOUT("callout"),
    CODE_BLOCK("codeblock"),
    PARAGRAPH(""),
    IMAGE("image"),
    FILE("file"),
    AUDIO("audio"),
    VIDEO("video"),
    BLOCK_QUOTE("blockquote"),
    HEADER1(""),
    HEADER2(""),
    HEADER3(""),
    TODOLIST("todolist"),
    OL(""),
    UL(""),
    ONLINE_VIDEO("onlinevideo"),
    MATH_BLOCK("mathblock"),
    MIND_MAP_OUTLINE_BLOCK("mind_outline_block"),
    UNKNOWN("unknown");

    val type: String

    constructor(type: String) {
        this.type = type
    }

    companion object {
        fun fromType(type: String?): BlockType {
            for (blockType in values()) {
                if (TextUtils.equals(type, blockType.type)) {
                    return blockType
                }
            }
            return UNKNOWN
        }
    }
}
