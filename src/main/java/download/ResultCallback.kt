package download

import android.net.Uri

/** Told once when the download of [uri] ends: [code] 20 means finished, any other code failed. */
interface ResultCallback {
    fun onResult(uri: Uri, code: Int, data: Any?, contentLength: Long, args: Array<Any?>)
}
