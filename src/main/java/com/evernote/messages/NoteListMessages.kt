package com.evernote.messages

/**
 * The first-launch messages of the note list: the skittle tutorial's steps, tracked under their
 * labels, and the delay before its prompt shows.
 */
object NoteListMessages {

    private const val PROMPT_DELAY_ACTIVE_MS = 1000L
    private const val PROMPT_DELAY_INACTIVE_MS = 3000L

    enum class MessageKey {
        SKITTLE_INTRODUCTION_SHOWN,
        TUTORIAL_1_SHOWN,
        TUTORIAL_1_STARTED,
        TUTORIAL_1_CANCELED,
        TUTORIAL_2_SHOWN,
        TUTORIAL_2_STARTED,
        TUTORIAL_2_SKIPPED,
        TUTORIAL_3_SHOWN,
        TUTORIAL_3_STARTED,
        TUTORIAL_3_SKIPPED,
        COMPLETED;

        /** The tracking label: the key's name in lower case. */
        fun getLabel(): String = name.lowercase()
    }

    /**
     * @param activeFragment whether the note list is the fragment in front
     * @return the wait in ms before the tutorial prompt shows
     */
    @JvmStatic
    fun getPromptDelay(activeFragment: Boolean): Long =
        if (activeFragment) PROMPT_DELAY_ACTIVE_MS else PROMPT_DELAY_INACTIVE_MS
}
