/*
 * Two sort keys, each carrying string resources for its title and its two directions: front is
 * new-to-old or A–Z, and back is the reverse.
 */
package eldaren.model

import com.obnevio.eldaren.R

enum class SortOption(
    val sortTitleRes: Int,
    val sortContentFront: Int,
    val sortContentBack: Int
) {
    SORT_TIME(
        R.string.solvira_screen_sort_time,
        R.string.solvira_screen_sort_time_new_old,
        R.string.solvira_screen_sort_time_old_new
    ),
    SORT_TITLE(
        R.string.solvira_screen_sort_title,
        R.string.solvira_screen_sort_time_a_z,
        R.string.solvira_screen_sort_time_z_a
    )
}
