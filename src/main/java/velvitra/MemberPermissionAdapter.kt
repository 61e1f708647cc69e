package velvitra

import android.content.Context
import com.evernote.sharing.PermissionSpinnerAdapter
import com.obnevio.eldaren.R

/**
 * The co-space member permission list: its rows follow MemberRolePermissions's roles (manager, content
 * manager, read-only member).
 */
open class MemberPermissionAdapter(context: Context, showDescriptions: Boolean) :
    PermissionSpinnerAdapter(context, showDescriptions) {
    init {
        permissionNames = context.resources.getStringArray(R.array.space_member_permission_names)
        permissionDescriptions = context.resources.getStringArray(R.array.space_member_permission_descriptions)
    }
}
