package com.evernote.ui.helper

import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.publicinterface.ProviderContract

/** What the account may do with one note, from the restrictions stored with it. */
object NoteAccessHelper {

    /**
     * The permissions of the note [noteGuid]: an own note has its own restrictions; a note of a
     * linked notebook also takes its notebook's. A note found in neither table gets the defaults.
     */
    @JvmStatic
    fun getAccess(account: AbstractAccount, noteGuid: String?): NotePermissions {
        if (noteGuid == null) return NoteInfoUtils.getDefaultPermissions()
        val resolver = Evernote.getAppContext().contentResolver
        resolver.query(
            ProviderContract.Notes.CONTENT_URI, arrayOf("note_restrictions"),
            "guid=?", arrayOf(noteGuid), null
        )?.use {
            if (it.moveToFirst()) return NoteInfoUtils.getNotePermissions(it.getInt(0), null, false)
        }
        resolver.query(
            ProviderContract.LinkedNotes.CONTENT_URI, arrayOf("note_restrictions", "linked_notebook_guid"),
            "guid=?", arrayOf(noteGuid), null
        )?.use {
            if (it.moveToFirst()) return NoteInfoUtils.getNotePermissions(it.getInt(0), it.getString(1), true)
        }
        return NoteInfoUtils.getDefaultPermissions()
    }
}
