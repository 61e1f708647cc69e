/*
 * Pairs each sort kind with an integer code and a display label.
 */
package solvira

enum class SortType2(val value: Int,val text: String){
    COLLECTION_NUM(0,"收藏数"),
    LETTER(1,"标题顺序"),
    CREATE_TYPE(2,"时间顺序"),
    EDIT_TIME(3,"编辑时间"),
    HEAT(4,"热门"),
    PUBLISH_TIME(4,"发布时间");

    companion object
}
