package solvira

/** Sort order the collection server applies to a list (sent by name). */
enum class SortType {
    BEST,
    TIME,
    CREATE_TYPE,
    LETTER,
    SORT_OLD2NEW,
    EDIT_TIME,
    HEAT
}
