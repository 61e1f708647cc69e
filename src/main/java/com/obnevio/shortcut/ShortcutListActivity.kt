package com.obnevio.shortcut

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/** The shortcut list opened from the home header's shortcut entrance. */
class ShortcutListActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = ShortcutListFragment()
}
