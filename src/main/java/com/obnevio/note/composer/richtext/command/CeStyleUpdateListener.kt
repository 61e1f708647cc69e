package com.obnevio.note.composer.richtext.command

/** Told each time the editor's style at the cursor changes. */
interface CeStyleUpdateListener {
    fun notifyUpdate(style: CeStyleInfo)
}
