package app.filewatch

import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * Only CLOSE_WRITE and CREATE events are handled; every other event for the watched path is
 * ignored.
 */
class PathWatcher(private val watchedPath: String) : FileObserver(watchedPath, FileObserver.ALL_EVENTS) {
    private var eventPath: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    /**
     * Reads eventPath when it runs, so a later event changes the path this delayed notification
     * reports.
     */
    private val pendingNotify = Runnable {
        notifyListener()
    }

    private fun notifyListener()
    {
        val listener = listener
        listener?.onSaved(
            buildString {
                append(watchedPath)
                // No separator is inserted, so watchedPath must end with one; a null eventPath is
                // appended as the text "null".
                append(eventPath)
            })
    }

    fun stop() {
        listener = null
        // drop any notification that is still pending
        handler.removeCallbacksAndMessages(null)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onEvent(event: Int, path: String?) {
        when (event) {
            CLOSE_WRITE -> {
                eventPath = path
                // A completed write reports the save at once, on the observer thread, and cancels
                // any delayed report from an earlier CREATE.
                handler.removeCallbacks(pendingNotify)
                notifyListener()
            }
            CREATE -> {
                eventPath = path
                // report the file as saved one second later unless another event comes first
                handler.removeCallbacks(pendingNotify)
                handler.postDelayed(
                        pendingNotify, TimeUnit.SECONDS.toMillis(1))
                val listener = listener
                listener?.onChanged(
                    buildString {
                        append(watchedPath)
                        append(eventPath)
                    })
            }
        }
    }

    interface Listener {
        fun onSaved(path: String) // path is watched path append with event path
        fun onChanged(path: String) // path is watched path append with event path
    }
}
