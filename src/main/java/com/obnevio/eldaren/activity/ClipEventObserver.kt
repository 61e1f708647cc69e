package com.obnevio.eldaren.activity

import android.net.Uri
import androidx.lifecycle.Observer
import com.evernote.util.MimeTypes
import com.obnevio.eldaren.clip.ClipEvent
import com.obnevio.library.UriPathUtils

internal class ClipEventObserver(private val activity: EldarenMainActivity) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        event as ClipEvent
        // Only type 2 is handled, and its data must be a Uri.
        if (event.type == 2) {
            val uri = event.data as Uri
            val type = MimeTypes.getMimeType(uri, activity)
            if (MimeTypes.isImage(type)) {
                // An unresolved path becomes an empty string. The Uri is passed alongside it.
                val filePath = UriPathUtils.getFilePath(uri) ?: ""
                activity.showPicSaveDialogFor(filePath, uri)
            } else {
                activity.saveClipFileForResult(uri, type)
            }
        }
    }
}
