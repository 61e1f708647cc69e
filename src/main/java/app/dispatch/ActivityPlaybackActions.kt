/*
 * Lists the playback and file actions a dispatcher forwards to, most taking the activity the
 * action runs against.
 */
package app.dispatch

import android.app.Activity

interface ActivityPlaybackActions {
    fun startPlayback(activity: Activity?, path: String?)
    fun renameFile(activity: Activity?, name: String?)
    fun seekTo(progress: String?)
    fun deleteFile(activity: Activity?)
    fun pausePlayback(activity: Activity?)
    fun stopPlayback(activity: Activity?)
    fun shareFile(activity: Activity?, s: String?)
}
