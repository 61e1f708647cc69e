/*
 * Hosts the library search screen, supplying the search fragment as its content and building the
 * progress dialog that the fragment shows while a search runs. The screen is also marked
 * pin-lockable.
 */
package com.obnevio.library.search

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R

class LibrarySearchActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return LibrarySearchFragment()
    }

    /**
     * Id 452 has to match the id the fragment passes to betterShowDialog and betterRemoveDialog;
     * any other id falls back to the base class.
     */
    override fun buildDialog(id: Int): Dialog {
        return when (id) {
            // progress dialog shown while a search is running
            452 ->
                buildProgressDialog(getString(R.string.library_searching_tips), false)
            else -> super.buildDialog(id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getGAName(): String {
        return "LibrarySearchActivity"
    }
}
