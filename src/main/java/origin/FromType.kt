package origin

/** Which screen a collection list was opened from: the home list or a comment. */
enum class FromType {
    FROM_HOME,
    FROM_COMMENT
}
