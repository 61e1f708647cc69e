/*
 * Decodes the attachment on a fresh thread with MediaExtractor and MediaCodec and keeps the
 * loudest absolute 16-bit sample of each decoded buffer. It then folds those peaks into count
 * slices and sends them with the attachment hash as an AUDIO_WAVE_DATA command. readWave releases
 * the codec and extractor whatever happens, and loadWaveData catches its failures.
 */
package com.obnevio.note.composer.richtext.command

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import app.util.ConvertUtils
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.JsonBuilder
import logging.Logger2
import org.json.JSONArray
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Reads the wave shape of an audio attachment (the loudest sample in each of count equal slices,
 * from 0 to 1) and sends it to the editor, which draws it on the audio block.
 */
class AudioDataManager(
    private val context: Context,
    private val dispatcher: CeCommandDispatcher
) {

    /** Decodes the attachment off the main thread and sends count wave values for it. */
    fun loadWaveData(count: Int, attachment: AttachmentCe) {
        // Without a uri no thread starts and no wave is sent.
        val uri = attachment.uri ?: return
        val hash = ConvertUtils.hashToString(attachment.mResourceHash)
        Thread {
            try {
                val wave = readWave(uri, count)
                val data = JsonBuilder.create().apply {
                    put("hash", hash)
                    put("data", JSONArray(wave.map { it.toDouble() }))
                }
                // With no editor attached, the wave is dropped.
                dispatcher.editor?.execute(
                    CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.AUDIO_WAVE_DATA).setData(data),
                    true,
                    null
                )
            } catch (e: Exception) {
                // Failures such as a file with no audio track or a decoder error are only logged,
                // and the editor gets no wave.
                Logger2.log(6, null, e, "load audio wave data failed")
            }
        }.start()
    }

    /** Peaks of each decoded buffer, merged into [count] slices and scaled to 0..1. */
    private fun readWave(uri: Uri, count: Int): FloatArray {
        val peaks = ArrayList<Int>()
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            val track = (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            try {
            codec.configure(format, null, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10 ms (MediaCodec timeouts are in microseconds) for an input
                    // buffer; on timeout the loop goes on to drain output instead.
                    val inIndex = codec.dequeueInputBuffer(10_000)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        if (size < 0) {
                            // A negative read means no samples are left, so end of stream is
                            // queued once and output is drained until the codec passes that flag
                            // back.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, 10_000)
                if (outIndex >= 0) {
                    // Output is read as little-endian 16-bit PCM, and the peak spans the whole
                    // buffer with all channels together.
                    val samples = codec.getOutputBuffer(outIndex)!!.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    var peak = 0
                    while (samples.hasRemaining()) {
                        peak = maxOf(peak, abs(samples.get().toInt()))
                    }
                    // An empty buffer, such as a bare end-of-stream one, adds no peak.
                    if (info.size > 0) peaks.add(peak)
                    codec.releaseOutputBuffer(outIndex, false)
                    outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                }
            }
            codec.stop()
            } finally {
                codec.release()
            }
        } finally {
            extractor.release()
        }
        val wave = FloatArray(count)
        if (peaks.isEmpty() || count <= 0) return wave
        for (i in 0 until count) {
            // Slice i covers peaks from i*n/count up to (i+1)*n/count, and always at least one.
            // With 10 peaks and count 4 the slices are 0..1, 2..4, 5..6 and 7..9. With 2 peaks and
            // count 4 they are 0, 0, 1 and 1, so short audio repeats peaks.
            val from = i * peaks.size / count
            val to = maxOf(from + 1, (i + 1) * peaks.size / count).coerceAtMost(peaks.size)
            // The peak is divided by 32767, so a full-scale sample gives about 1.
            wave[i] = (from until to).maxOf { peaks[it] } / Short.MAX_VALUE.toFloat()
        }
        return wave
    }
}
