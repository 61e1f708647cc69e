/*
 * Player state and commands that PlayerController delegates to; it reads videoSize as width, then
 * height.
 */
package app.player

interface PlaybackControls {
    val isPortrait: Boolean
    fun isPlaying(): Boolean
    val position: Long
    fun start()
    fun pause()
    val duration: Long
    val bufferPercent: Int
    fun seek(position: Long)
    val speed: Float
    fun setMuted(muted: Boolean)
    val videoSize: IntArray
    fun enterPortrait()
    fun enterLandscape()
}
