package velvitra

/** The add-members screen of a co-space, told how adding went. */
interface SharingView {
    /** [extraCode] is the server status on failure (11036/11037: share or member limit), 0 on success. */
    fun onAddMembersResult(success: Boolean, extraCode: Int)
}
