package model

/** A row of the co-space trash list: a notebook ([type] 0, with its space link) or a note ([type] 1). */
class TrashEntry {
    var type: Int = 0
    var guid: String? = null
    var spaceUrl: String? = null
    var inviteToken: String? = null
    var stack: String? = null
}
