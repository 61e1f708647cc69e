package model

/** The sort header row of the co-space list: the chosen sort order and whether the row shows. */
class SortHeaderItem {
    var sortType: Int = 0
    var visible: Boolean = false
}
