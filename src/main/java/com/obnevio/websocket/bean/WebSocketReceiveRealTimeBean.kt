package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * A real-time transcription result from the server: the recognised segments, each with its text,
 * whether it is final, its time span (ms from the start) and its words.
 */
@Keep
class WebSocketReceiveRealTimeBean {
    var segmentList: List<Segment>? = null

    @Keep
    class Segment {
        var result: String? = null
        var finalStatus: Boolean = false
        var beginTime: Long = 0
        var endTime: Long = 0
        var wordList: List<Word>? = null
    }

    @Keep
    class Word {
        var word: String? = null
        var type: Int = 0
    }
}
