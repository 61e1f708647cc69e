package model

/** A co-space in the space list, with its name and create/update times; [isOwner] when the current user owns it. */
class SpaceItem {
    var guid: String? = null
    var isOwner: Boolean = false
    var name: String? = null
    var createTime: Long = 0
    var updateTime: Long = 0
}
