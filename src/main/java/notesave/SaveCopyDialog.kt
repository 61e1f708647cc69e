package notesave

/** The dialog that offers to keep a copy of a note the user is about to lose access to. */
object SaveCopyDialog {
    /** Told that the user chose to keep a copy. */
    interface Listener {
        fun onConfirm()
    }
}
