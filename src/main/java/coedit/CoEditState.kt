package coedit

import com.evernote.android.ce.event.UserInfo

/**
 * What the rich-text editor shares about the note being co-edited: the collaborators it last
 * reported on it. Reset when a note screen goes away, so the next note starts without any.
 */
object CoEditState {
    val collaborators: MutableList<UserInfo> = ArrayList()

    fun reset() {
        collaborators.clear()
    }
}
