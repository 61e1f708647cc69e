package tiers

/** What a share privilege level forbids: sharing on, and changing the content. */
class SharePrivileges(val isNoShare: Boolean, val isNoUpdateContent: Boolean)
