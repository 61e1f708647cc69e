package com.evernote.ui.cooperation

import com.evernote.ui.EvernoteFragment

/**
 * The notes of one co-operation space; EvernoteFragment.isCooperationSpace is true for it.
 */
class CooperationSpaceNotesFragment : EvernoteFragment()
