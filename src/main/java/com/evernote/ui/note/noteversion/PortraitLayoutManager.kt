package com.evernote.ui.note.noteversion

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lays out the editors' avatars of a history entry in a row.
 */
class PortraitLayoutManager(context: Context) : LinearLayoutManager(context)
