/*
 * Audio chunk tagged with a business type; toString prints every byte, not the array reference.
 */
package com.obnevio.everscan.ui.transcription.bean

import androidx.annotation.Keep

@Keep
data class AudioData(
    val bizType: Int,
    val byteArray: ByteArray
){
    override fun toString(): String {
        return "AudioData(bizType=$bizType, byteArray=${byteArray.contentToString()})"
    }
}
