package launcher

/** Told whether a member-only feature may be used. */
interface VipCallback {
    fun onDenied()
    fun onGranted()
}
