package com.obnevio.clipper

import com.obnevio.eldaren.clip.EldarenClipResultBean

/** Gets the outcome of a web page clip: the clipped article, or why clipping failed. */
interface ClipDelegate {
    fun clipComplete(eldarenClipResultBean: EldarenClipResultBean)

    fun clipFailed(reason: WebViewClipper.ClipErrorType, message: String?)
}
