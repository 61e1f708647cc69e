package templates

/** Where a template gallery was opened from, passed to it as a string extra. */
object TemplateSource {
    /** The note editor, sent as "uno" like its app name in the editor setup. */
    const val UNO = "uno"
}
