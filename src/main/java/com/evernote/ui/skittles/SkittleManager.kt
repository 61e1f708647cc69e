package com.evernote.ui.skittles

import com.evernote.ui.EvernoteFragment

/** A host screen that owns the quick-note bar its fragments use. */
interface SkittleManager {
    fun getSkittleController(evernoteFragment: EvernoteFragment?): SkittleController?
}
