package com.evernote.ui

import com.evernote.util.EntityLockManager

/**
 * Checks whether sync gave the notebook the list filters by ([guid], the KEY extra) a new guid since the
 * list was opened; if so, the fragment switches its filter to the new guid (onGuidUpdated).
 */
class CheckUpdatedGuidsTask(private val fragment: NoteListFragment, private val guid: String?) : Runnable {
    override fun run() {
        try {
            val newGuid = EntityLockManager.getInstance().resolveGuid(fragment.account, guid)
            if (newGuid != null && newGuid != guid) {
                fragment.onGuidUpdated(guid, newGuid)
            }
        } catch (e: Exception) {
            NoteListFragment.LOG7.errorWithThrowable("Checking the updated guid of $guid failed", e)
        }
    }
}
