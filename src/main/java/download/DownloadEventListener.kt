package download

import android.net.Uri

/** Told when a download started for [eventUri] produced its resources (for a bitmap download, the Bitmap first). */
interface DownloadEventListener {
    fun notifyEvent(eventUri: Uri?, source: Int, tag: Any?, eventMask: Long, resources: Array<Any?>)
}
