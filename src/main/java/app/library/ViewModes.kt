package app.library

import filter.FilterType

/** The per-tab view mode preference, with modes as the library screens keep them (ViewType ids). */
object ViewModes {
    val viewTypePrefs: ViewModes
        get() = this

    fun getViewType(tag: String, tab: FilterType, defaultMode: Int): Int =
        ViewTypePrefs.getViewType(tag, tab, ViewType.fromId(defaultMode)).id

    fun setViewType(tag: String, tab: FilterType, mode: Int) =
        ViewTypePrefs.setViewType(tag, tab, ViewType.fromId(mode))

    fun clearViewTypes(tag: String?) = ViewTypePrefs.clearViewTypes(tag)
}
