/*
 * Lists collection filters, each pairing an integer code with a display label; NONE has code 0.
 */
package solvira

enum class CollectionFilter(val value:Int, val text: String) {
    NONE (0,""),
    /**
     * 未读收藏
     */
    UNREAD (1,"未读收藏"),
    /**
     * 最近收藏
     */
    LAST_SEVEN_DAY (2,"最近收藏"),
    /**
     * 多次阅读
     */
    VALUABLE (3,"多次阅读内容"),
    /**
     * 有标注的
     */
    HAS_COMMENT (4,"标注过的");

    companion object
}
