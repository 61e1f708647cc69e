package com.evernote.audio.record.bean

import androidx.annotation.Keep

/**
 *  录音的打点数据
 *
 */
@Keep
public data class RecordMark(
        /**
         * 用户手动打点所在的录音时间
         */
        var time: Float,

        /**
         * 用户打点时的文字
         */
        var text: String?
)
