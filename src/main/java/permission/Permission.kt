package permission

/** Mind map features an account tier unlocks; [value] is the feature's bit in a permission mask. */
enum class Permission(val value: Int) {
    PERMISSION_OUTLINE(1),
    PERMISSION_EXPORT_IMG(2),
    PERMISSION_NOTEBOOK_DIR(4)
}
