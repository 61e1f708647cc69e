package com.evernote.ui.long_image.theme

/** Download state of a theme in the theme list. */
enum class ActionStatus {
    /** Not on the device yet; the item shows the download mark. */
    Download,
    /** Being downloaded; the item shows the progress ring. */
    Loading,
    /** On the device and ready to use. */
    Ready
}
