package com.evernote.ui

/**
 * Redraws the note list on the UI thread once new avatar data is in the fragment's avatar cache.
 */
class AvatarRefreshRunnable(private val fragment: NoteListFragment) : Runnable {
    override fun run() {
        with(fragment) {
            if (exited || !isAttachedToActivity) {
                return
            }
            listAdapter?.notifyDataSetChanged()
        }
    }
}
