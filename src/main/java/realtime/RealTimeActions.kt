package realtime

import player.AudioActions

/** The outcomes of a real-time transcription of type [type]; told to the user the same way as other audio. */
class RealTimeActions(type: Int) : AudioActions(type)
