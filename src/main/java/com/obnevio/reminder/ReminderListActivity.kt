package com.obnevio.reminder

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.helper.NoteListAdapter
import com.obnevio.eldaren.R

/**
 * The reminder list opened from the home header's reminder entrance: a note list of the notes with
 * reminders that reads its filter (and IS_LINKED) from this screen's intent extras.
 */
class ReminderListActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = ReminderListFragment()

    /** The note list of the notes with reminders only (the reminder cursors, without the notes' cursor), titled Reminders. */
    class ReminderListFragment : NoteListFragment() {
        init {
            isReminderList = true
        }

        override fun buildEntityHelper(mergeSuggSection: Boolean): NoteListAdapter = createEntityHelper(mergeSuggSection, true)

        override fun getTitleText(): String? = getString(R.string.note_list_group_reminders)
    }
}
