package com.evernote.ui

/**
 * What finishing an audio recording works with: the note fragment the recording goes into and what
 * runs once it has been added (null for nothing).
 */
internal class AudioFinalizer(val fragment: NewNoteFragment<*>, val onFinished: Runnable?)
