package model

/** A section header of the co-space trash list. */
class TrashTitle {
    var title: String? = null
    var isDefault: Boolean = false
    /** 1 for the notebooks section, 2 for the notes section. */
    var type: Int = 0
}
