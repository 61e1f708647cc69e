package materialtype

/** Who may use a library material; [type] is the key of its userLimitMap entry. */
enum class UserLimitType(val type: String) {
    VIP("1")
}
