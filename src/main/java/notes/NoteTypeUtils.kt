package notes

import share.NoteType

/** Questions about the content class of a note. */
object NoteTypeUtils {
    /** Whether [contentClass] marks a memo (sticky note), which opens in the memo editor. */
    @JvmStatic
    fun isPesoContentClass(contentClass: String?): Boolean = NoteType.fromValue(contentClass) == NoteType.QMEMO
}
