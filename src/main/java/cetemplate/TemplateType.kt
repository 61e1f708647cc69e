package cetemplate

/** Which templates the gallery shows: the note editor's (UNO) or the super note ones. */
enum class TemplateType {
    UNO,
    SUPERNOTE
}
