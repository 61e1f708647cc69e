/*
 * Hosts one pin-lockable MaterialDetailFragment, which is initialised from the launch intent and
 * receives the intent's extras as its arguments.
 */
package com.obnevio.library

import com.evernote.ui.EvernoteFragmentActivity

class MaterialDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment() = MaterialDetailFragment().apply {
        MaterialDetailFragment.initFromIntent(this, intent)
        arguments = intent.extras
    }

    override fun getGAName(): String {
        return MaterialDetailActivity::class.java.simpleName
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
