package app.player

/**
 * Handles bar visibility, the auto-hide timer and the lock state, all reached through
 * PlayerController.
 */
interface ControlBar {
    fun startHideTimer()
    fun cancelHideTimer()
    val isShowing: Boolean
    fun setLocked(locked: Boolean)
    val isLocked: Boolean
    fun show()
    fun hide()
    fun hideInstantly()
    fun resetHideTimer()
    /** Starts and stops the periodic progress push to the bars. */
    fun startProgressUpdate()
    fun stopProgressUpdate()
}
