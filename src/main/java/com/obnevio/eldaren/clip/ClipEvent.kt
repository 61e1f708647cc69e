/*
 * Pairs a clip kind code, one of the five constants below, with an untyped payload.
 */
package com.obnevio.eldaren.clip

data class ClipEvent(var type: Int, var data: Any) {
    companion object {
        const val CLIP_PIC = 0x01
        const val CLIP_FILE = 0x02
        const val CLIP_COPY_TEXT = 0x03
        const val CLIP_WEB = 0x04
        const val CLIP_MULTI_PIC = 0x05
    }
}
