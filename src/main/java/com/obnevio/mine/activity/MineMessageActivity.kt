package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.sharing.profile.ProfileMyMessageListFragment
import com.evernote.ui.EvernoteFragment
import com.obnevio.base.BaseActivity

/**
 * The "Mine" tab's messages screen. It shows the account's notices (invitations, comments and
 * other pushed messages); opened with FRAGMENT_ID 3750 it shows the chat threads instead.
 */
class MineMessageActivity : BaseActivity() {

    override fun createFragment(): EvernoteFragment =
            if (intent.getIntExtra("FRAGMENT_ID", 0) == 3750) MessageThreadListFragment() else ProfileMyMessageListFragment()

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, MineMessageActivity::class.java)
    }
}
