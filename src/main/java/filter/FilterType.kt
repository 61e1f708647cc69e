package filter

/**
 * The library's tabs, each showing the materials of one kind (TAB_ALL shows every material).
 * The names are the keys of the per-tab view type and sort order preferences.
 */
enum class FilterType {
    TAB_ALL,
    TAB_PICTURE,
    TAB_FILES,
    TAB_AUDIO,
    TAB_VIDEO,
    TAB_OTHER
}
