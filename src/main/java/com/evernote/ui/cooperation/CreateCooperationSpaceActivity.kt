package com.evernote.ui.cooperation

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/** The screen for naming and creating a co-operation space; it hosts CreateCooperationSpaceFragment. */
class CreateCooperationSpaceActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = CreateCooperationSpaceFragment()
}
