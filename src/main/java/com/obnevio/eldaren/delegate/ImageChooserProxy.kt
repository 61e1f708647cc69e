/*
 * Forwards image selection and release to an ImageChooserDelegate, so callers work through this
 * wrapper instead of calling the delegate.
 */
package com.obnevio.eldaren.delegate

import com.obnevio.album.bean.AlbumFile

class ImageChooserProxy(private val delegate: ImageChooserDelegate) {
    fun selectImages(path: List<AlbumFile>, callback: (List<AlbumFile>) -> Unit) {
        delegate.openChooser(path, callback)
    }

    fun release() {
        delegate.release()
    }

    fun ensureDelegate() {
        requireNotNull(delegate)
    }
}
