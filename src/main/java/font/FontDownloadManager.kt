package font

import com.evernote.android.ce.event.Font

/** Tells the open editor when cloud fonts finished downloading, so it can offer to apply them. */
object FontDownloadManager {

    private var listener: ((ArrayList<Font>) -> Unit)? = null

    /** [listener] hears each batch of downloaded fonts; it replaces any earlier one. */
    fun setListener(listener: (ArrayList<Font>) -> Unit) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }

    /** Passes [fonts], just downloaded, to the listener, if any. */
    fun onFontsDownloaded(fonts: ArrayList<Font>) {
        listener?.invoke(fonts)
    }
}
