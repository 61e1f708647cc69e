package com.evernote.android.ce.event

/**
 * The editor asks for count wave samples of an audio resource.
 */
data class GetAudioWaveDataEvent(
        val hash: String = "",
        val reference: String? = null,
        val count: Int = 0
) : CeEvent()
