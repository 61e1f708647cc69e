package com.evernote.ui.skittles

/**
 * The kinds of note the quick-note buttons create. A button configuration is stored as the list of
 * their names.
 */
enum class NoteButtonType {
    TEXT,
    SUPER_NOTE,
    CAMERA,
    AUDIO,
    HANDWRITING,
    ATTACH,
    REMINDER,
    OCR,
    NEW_NOTE,
    LIBRARY,
    MIND_MAP,
    CONTENT_CLASS;

    companion object {
        /**
         * Reads a stored configuration; an unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromStringList(names: List<String>): MutableList<NoteButtonType> =
            names.mapTo(ArrayList()) { valueOf(it) }

        @JvmStatic
        fun toStringArrayList(types: List<NoteButtonType>): ArrayList<String> =
            types.mapTo(ArrayList()) { it.name }

        /**
         * The buttons shown before the user configures them.
         */
        @JvmStatic
        fun getNotetypeDefaultConfig(): List<NoteButtonType> =
            listOf(TEXT, SUPER_NOTE, CAMERA, AUDIO, HANDWRITING, ATTACH, REMINDER, LIBRARY, MIND_MAP)

        @JvmStatic
        fun getDefaultConfigWithoutReminder(): List<NoteButtonType> =
            getNotetypeDefaultConfig().filter { it != REMINDER }
    }
}
