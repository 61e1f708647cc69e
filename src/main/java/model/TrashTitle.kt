package model

/** A section header of the co-space trash list. */
class TrashTitle {
    var title: String? = null
    var isDefault: Boolean = false
}
