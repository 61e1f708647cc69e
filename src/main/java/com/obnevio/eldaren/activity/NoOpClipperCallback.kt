/*
 * A clipboard callback that does nothing when the clip finishes.
 */
package com.obnevio.eldaren.activity

import com.evernote.clipper.ClipboardHelper

class NoOpClipperCallback : ClipboardHelper.ClipCallback {
    override fun onFinish() {
        // no op
    }
}
