package sort

/** Field a list of library materials is sorted by. */
enum class SortField {
    TITLE,
    DATE_CREATED,
    SIZE,
    LETTER,
    CREATE_TYPE
}
