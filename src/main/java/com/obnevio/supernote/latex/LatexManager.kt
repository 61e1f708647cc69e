/*
 * Loads a LaTeX catalogue, reading a local JSON file when one exists and downloading it otherwise,
 * then reports the parsed cache to one registered listener on the UI thread. A loading flag is set
 * by load and cleared only in the inner callback, so it blocks overlapping loads. The listener is
 * dropped after each result, so callers must set it again before every load. Local parsing runs
 * off the main thread, and a local file that cannot be parsed falls back to a fresh download to
 * the same path.
 */
package com.obnevio.supernote.latex

import android.net.Uri
import android.util.Log
import androidx.annotation.MainThread
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.supernote.latex.bean.LatexCache
import download.ResultCallback
import app.priority.RunnableWrappers
import logging.Logger2
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import java.io.File

class LatexManager {
    interface LatexLoadListener {
        @MainThread
        fun onSuccess(latexCache: LatexCache)
        @MainThread
        fun onError()
    }

    companion object {
        /**
         * The flag, listener and downloader below belong to each instance, so callers who use this
         * shared instance also share that state.
         */
        val sharedInstance = LatexManager()
    }

    private var listener: LatexLoadListener? = null
    private var isLoading: Boolean = false
    private val downloader = RunnableWrappers(null, 1, LatexManager::class.java.simpleName)

    @MainThread
    fun load() {
        // A repeated call while a load is pending returns at once. The pending result still
        // reaches whichever listener is set when it arrives.
        if (this.isLoading) {
            return
        }
        isLoading = true
        var localPath: String
        try {
            try {
                localPath = ServiceLocator.file().getRootPath() + "/mobile_math_latexs"
                val dir = File(localPath)
                if (!dir.isDirectory) {
                    dir.mkdirs()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // If this step fails, the suffix below is still appended, so the path becomes "" +
                // "/mobile_math_latexs.json", which is "/mobile_math_latexs.json".
                localPath = ""
            }
            localPath += "/mobile_math_latexs.json"
        } catch (e: Exception) {
            e.printStackTrace()
            localPath = ""
        }

        val local = localPath

        val jsonFile = File(local)
        if (jsonFile.exists()) {
            doAsync({ Logger2.instance.log(Log.ERROR, null, it, null) }) {
                // A null cache means the local file could not be parsed, so the file is fetched
                // again and overwritten at the same path.
                LatexLoader.loadLatexCache(jsonFile)?.also {
                    callback.onSuccess(it)
                } ?: downloadJsonFile(local)
            }
        } else {
            downloadJsonFile(local)
        }
    }

    private fun downloadJsonFile(localPath: String) {
        if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
            Logger2.instance.log(Log.DEBUG, null, null, "download latex json file")
        }
        downloader.download(Uri.parse("https://cdn.example/mobile_math_latexs/mobile_math_latexs.json"), localPath, object : ResultCallback {
            override fun onResult(uri: Uri, code: Int, data: Any?, contentLength: Long, args: Array<Any?>) {
                // 20 signals a finished download
                if (code == RunnableWrappers.CODE_FINISHED) {
                    if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                        Logger2.instance.log(Log.DEBUG, null, null, "latex json download complete uri = $uri")
                    }
                    // The downloaded file is parsed on the thread that delivers the result. A null
                    // result is reported as an error rather than being retried.
                    LatexLoader.loadLatexCache(File(localPath))?.also {
                        callback.onSuccess(it)
                    } ?: kotlin.run {
                        if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                            Logger2.instance.log(Log.ERROR, null, null, "download wrong json file")
                        }
                        callback.onError()
                    }
                } else {
                    // Every code other than CODE_FINISHED ends the load as an error and clears the
                    // flag.
                    if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                        Logger2.instance.log(Log.ERROR, null, null, "latex json download error")
                    }
                    callback.onError()
                }
            }
        }, null, null)
    }

    /**
     * Only the latest listener is kept. It receives at most one result and is cleared after that
     * result.
     */
    fun setListener(listener: LatexLoadListener?) {
        this.listener = listener
    }

    /**
     * A single callback is shared by the local and download paths, so both paths report through
     * the same hop to the UI thread.
     */
    private val callback = LatexLoadCallback()

    private inner class LatexLoadCallback : LatexLoadListener {
        override fun onSuccess(latexCache: LatexCache) {
            val context = Evernote.getEvernoteApplicationContext()
            // Both the flag and the listener are written inside this UI-thread block, which
            // matches the @MainThread contract of load.
            context.runOnUiThread {
                isLoading = false
                listener?.onSuccess(latexCache)
                listener = null
            }
        }

        override fun onError() {
            val context = Evernote.getEvernoteApplicationContext()
            context.runOnUiThread {
                isLoading = false
                listener?.onError()
                listener = null
            }
        }
    }
}
