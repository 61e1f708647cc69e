package attach

/** The ways to add a material to the library, in the order the add dialog lists them (rows are indexed by ordinal). */
enum class AttachAction {
    ATTACH_PHOTO,
    ATTACH_FILE,
    RECORD_AUDIO,
    TAKE_PHOTO,
    TAKE_VIDEO,
    IMPORT_WECHAT
}
