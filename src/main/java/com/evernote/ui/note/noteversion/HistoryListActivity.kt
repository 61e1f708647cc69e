/*
 * Hosts the version history list for one note. launch starts the activity with the note GUID, and
 * createFragment passes that GUID to a HistoryListFragment. When a restore result comes back under
 * request code 2, onActivityResult posts its ENML, version and resources on the RxBus as a
 * RecoveryEvent and then closes the activity. Pin lock is turned off for this screen.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import logging.Logger2 as Logger

class HistoryListActivity : EvernoteFragmentActivity() {

    companion object {
        @JvmStatic
        fun launch(context: Activity, guid: String) {
            val intent = Intent(context, HistoryListActivity::class.java)
            intent.putExtra("GUID", guid)
            context.startActivity(intent)
        }
    }

    /**
     * Without a GUID extra this returns null, and no list fragment is created.
     */
    override fun createFragment(): EvernoteFragment? {
        var fragment: HistoryListFragment? = null
        val guid = intent.getStringExtra("GUID")
        if (guid != null) {
            val bundle = Bundle()
            fragment = HistoryListFragment()
            bundle.putString("GUID", guid)
            fragment.arguments = bundle
        }
        return fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Request code 2 is the only one handled. Other codes, and any result that is not
                // OK or has no data, are ignored.
                2 -> {
                    if (Logger.recover.isLoggable(3, null)) {
                        Logger.recover.log(3, null, null, "##### NoteVersionActivity ....onActivityResult")
                    }
                    val enml = data.getStringExtra("ENML_CONTENT")
                    // These extras are the ones RestoreVersionAction sets. A missing NOTE_VERSION
                    // comes through as null, but RESOURCES_LIST must be present because its cast
                    // does not accept null.
                    val noteVersion = data.getSerializableExtra("NOTE_VERSION") as NoteVersion?
                    val resources = data.getSerializableExtra("RESOURCES_LIST") as java.util.ArrayList<DraftResource>
                    bus.RxBus.getDefault().post(RecoveryEvent(enml, noteVersion, resources))
                    finish()
                }
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
