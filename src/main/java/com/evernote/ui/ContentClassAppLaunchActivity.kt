package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import eldaren.nav.EldarenIntents
import share.NoteType

/**
 * Shows nothing itself: opens the note ("NOTE_GUID", in linked notebook "LINKEDNB_GUID") in the screen of its
 * content class ("CONTENT_CLASS"), or in the note screen when that kind has no screen of its own, and closes.
 */
class ContentClassAppLaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val noteType = NoteType.fromValue(intent.getStringExtra(NoteType.EXTRA_CONTENT_CLASS))
        val launch = Intent("com.obnevio.action.VIEW_NOTE")
            .setClass(this, noteType.getActivity() ?: EldarenIntents.NoteRouter.getNoteActivity())
            .putExtra("note_guid", intent.getStringExtra("NOTE_GUID"))
        intent.getStringExtra("LINKEDNB_GUID")?.let { launch.putExtra("LINKED_NB", it) }
        noteType.applyTo(launch)
        startActivity(launch)
        finish()
    }
}
