package clipper

/**
 * Tells a note clipped from a web page by its content (ENML). The web clipper
 * (com.evernote.clipper.WebClipTask) opens a clipped note's en-note with one div that links the
 * page's address, the link text being the address itself.
 */
class ClipperNoteDetector {

    companion object {
        private val CLIP_HEADER = Regex(
            "<en-note[^>]*>\\s*<div>\\s*<a href=\"([^\"]+)\">\\s*([^<]+?)\\s*</a>\\s*</div>",
            RegexOption.IGNORE_CASE
        )

        /** True when [enml] starts its en-note with the clipper's source link; false for null. */
        fun isClipperNote(enml: String?): Boolean {
            if (enml.isNullOrEmpty()) return false
            val match = CLIP_HEADER.find(enml) ?: return false
            return match.groupValues[1] == match.groupValues[2]
        }
    }
}
