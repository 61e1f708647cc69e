package app.priority

import android.net.Uri
import download.ResultCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Downloads files on its own threads ([threads] at most, named after [name]) and reports each
 * result once through a [ResultCallback]: code 20 when the file is written, 21 when it failed.
 * The owner is not needed for plain downloads.
 */
class RunnableWrappers(owner: Any?, threads: Int, private val name: String) {

    private val executor = Executors.newFixedThreadPool(threads) { Thread(it, name) }
    private val client = OkHttpClient()

    fun download(uri: Uri, localPath: String, callback: ResultCallback, data: Any?, args: Array<Any?>?) {
        executor.execute {
            var code = CODE_FAILED
            var length = 0L
            try {
                client.newCall(Request.Builder().url(uri.toString()).build()).execute().use { response ->
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        File(localPath).outputStream().use { body.byteStream().copyTo(it) }
                        length = body.contentLength()
                        code = CODE_FINISHED
                    }
                }
            } catch (e: IOException) {
                code = CODE_FAILED
            }
            callback.onResult(uri, code, data, length, args ?: emptyArray())
        }
    }

    /** A runnable queued with its task's priority and sequence; PriorityFuture.PriorityComparator orders these. */
    class PriorityRunnable(@JvmField val task: Task, private val runnable: Runnable) : Runnable by runnable

    /** Higher priority runs first; among equal priorities, the lower sequence number. */
    class Task(@JvmField val priority: Int, @JvmField val sequence: Int)

    companion object {
        const val CODE_FINISHED = 20
        const val CODE_FAILED = 21
    }
}
