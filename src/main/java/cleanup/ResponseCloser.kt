package cleanup

import java.io.Closeable

object ResponseCloser {

    /** Closes [closeable] (a response body, a stream), ignoring a null one and close failures. */
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
