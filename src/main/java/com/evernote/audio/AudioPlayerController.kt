package com.evernote.audio

/** The note editor's audio player: an [AudioPlayer] shown in the editor's player bar. */
class AudioPlayerController(ui: AudioPlayerUI?, looping: Boolean) : AudioPlayer(ui, looping)
