package com.evernote.android.ce.event

/**
 * The editor asks to rename a task.
 */
class ShowEditTaskNameDialogEvent : CeEvent()
