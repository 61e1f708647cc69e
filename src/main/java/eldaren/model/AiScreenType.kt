/*
 * Four AI screen filter choices, each with an icon, title and description resources, a select flag
 * and a value from 1 to 4.
 */
package eldaren.model

import com.obnevio.eldaren.R

/**
 * select and value are var on shared enum constants, so any change shows process-wide until it is
 * reset.
 */
enum class AiScreenType(
    val imgRes: Int,
    val title: Int,
    val content: Int,
    var select: Boolean,
    var value: Int
) {

    TYPE_UN_READ(
        R.drawable.ic_screen_un_read,
        R.string.solvira_screen_ai_unread, R.string.solvira_screen_ai_unread_des,
        false, 1
    ),
    TYPE_RECENTLY(
        R.drawable.ic_screen_recently,
        R.string.solvira_screen_ai_recent, R.string.solvira_screen_ai_recent_des,
        false, 2
    ),
    TYPE_AGAIN(
        R.drawable.ic_screen_again,
        R.string.solvira_screen_ai_times, R.string.solvira_screen_ai_times_des,
        false, 3
    ),
    TYPE_TAGGING(
        R.drawable.ic_screen_tagging,
        R.string.solvira_screen_ai_comment, R.string.solvira_screen_ai_comment_des,
        false, 4
    )
}
