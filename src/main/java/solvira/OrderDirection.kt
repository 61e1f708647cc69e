package solvira

/** Order of a comment list: oldest first (ASC) or newest first (DESC). */
enum class OrderDirection {
    ASC,
    DESC
}
