package velvitra

import sharing.ShareRole

/**
 * Maps a co-space member role (sharing.ShareRole numbers) to the row of the member permission list and back.
 * The list offers the roles an owner can give: manager, content manager, read-only member.
 */
object MemberRolePermissions {
    private val ROLES = intArrayOf(ShareRole.MANAGER.role, ShareRole.MANAGER_CONTENT.role, ShareRole.MEMBER_READ.role)

    /** The list row of [role]; -1 for a role the list doesn't offer. */
    @JvmStatic
    fun roleToPermission(role: Int): Int = ROLES.indexOf(role)

    /** As roleToPermission, for a role that may be missing (-1). */
    @JvmStatic
    fun roleValueToPermission(role: Int?): Int = if (role == null) -1 else roleToPermission(role)

    /** The role of list row [permission]; ShareRole.ROLE_NONE for a row out of the list. */
    @JvmStatic
    fun permissionToRole(permission: Int): Int = ROLES.getOrElse(permission) { ShareRole.ROLE_NONE.role }
}
