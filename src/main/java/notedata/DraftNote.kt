package notedata

/** A note being edited as a draft: its [draftSaver] writes the draft while the user types. */
interface DraftNote {

    /** The saver of this draft; null before the draft is opened for saving. */
    val draftSaver: DraftSaver?

    /** Saves a draft now and then while it is edited. */
    interface DraftSaver {
        /** Pauses ([enabled] false) or resumes the saves made while editing. */
        fun setAutoSaveEnabled(enabled: Boolean)
    }
}
