package search

/** Kind of a stored search (the type column of search_definitions). */
enum class SearchType(val value: Int) {
    SEARCH(1),
    TYPE_AHEAD(2),
    RELATED_NOTES(3),
    CONTEXT_SEARCH(4),
    CONTEXT_NOTEBOOK_SEARCH(5),
    CONTEXT_TAG_SEARCH(6)
}
