package model

/** A co-space in the space list; [isOwner] when the current user owns it. */
class SpaceItem {
    var isOwner: Boolean = false
}
