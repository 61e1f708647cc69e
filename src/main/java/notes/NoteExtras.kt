package notes

import share.NoteType

/** Values of the extras a new-note intent from the quick note buttons carries. */
object NoteExtras {
    /** "SOURCE" of a note made with the super note editor. */
    const val SUPER_NOTE_SOURCE = "supernote"

    /** "CONTENT_CLASS" of the content-class quick note: a mind map. */
    @JvmField
    val NOTE_CONTENT_CLASS: String? = NoteType.MIND_MAP.key
}
