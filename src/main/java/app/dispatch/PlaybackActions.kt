/*
 * Lists the playback and file actions callers invoke without supplying an activity, plus a
 * free-form custom action.
 */
package app.dispatch

interface PlaybackActions {
    fun handleCustomAction(vararg args: Any?)
    fun stopPlayback()
    fun pausePlayback()
    fun startPlayback(timeMillis: String)
    fun renameFile(name: String?)
    fun deleteFile()
    fun seekTo(progress: String?)
    fun shareFile(path: String?)
}
