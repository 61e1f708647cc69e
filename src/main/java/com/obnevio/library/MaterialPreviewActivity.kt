package com.obnevio.library

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Hosts MaterialPreviewFragment, which reads the material from this activity's intent
 * ("EXTRA_MATERIAL_INFO").
 */
class MaterialPreviewActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = MaterialPreviewFragment()

    override fun getGAName(): String {
        return MaterialPreviewActivity::class.java.simpleName
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
