package com.obnevio.reminder

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteListFragment

/**
 * The reminder list opened from the home header's reminder entrance: a note list that reads its
 * filter (and IS_LINKED) from this screen's intent extras.
 */
class ReminderListActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = NoteListFragment()
}
