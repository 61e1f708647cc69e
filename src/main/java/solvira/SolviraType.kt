/*
 * Lists the view types, each pairing an integer code with a string resource id for its label.
 */
package solvira

import com.obnevio.eldaren.R

/**
 * Both properties are var, so a change made anywhere affects every use of that constant; text is a
 * resource id, not the text itself.
 */
enum class SolviraType(var value:Int,var text: Int){
    ALL(0, R.string.solvira_type_all),

    COLLECTION_TYPE(1,R.string.solvira_type_collection),

    /**
     * 批注
     */
    COMMENT_TYPE(2,R.string.solvira_type_comment),

    /**
     * 速记
     */
    SHORTHAND_TYPE(3,R.string.solvira_type_short_hand),

    REMARK_TYPE(4,R.string.solvira_type_star),

    /**
     * 存档
     */
    ARCHIVE_TYPE(5, R.string.solvira_type_archive),

    /**
     * 昨日收藏
     */
    YESTERDAY(6,R.string.solvira_type_yesterday),

    TAG_TYPE(7,R.string.solvira_type_label);

    companion object
}
