package recorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.evernote.audio.RecordingService
import com.obnevio.everscan.ui.transcription.sync.RecordingSyncManager
import protocol.BizType
import recording.RecordingState
import java.io.File
import java.io.RandomAccessFile
import kotlin.concurrent.thread

/**
 * Captures the microphone with AudioRecord (16 kHz, mono, 16-bit PCM) on a worker thread. While
 * the transcription stream is on ([start] to [stop]) every chunk goes to [RecordingSyncManager],
 * which sends it over the real-time websocket. A session started with [startSession] also writes
 * the audio into a WAV file, and can be paused; chunks read while paused are dropped.
 */
class AudioRecorder {

    @Volatile
    private var state = RecordingState.IDLE

    @Volatile
    private var streaming = false

    @Volatile
    private var capturing = false

    private var captureThread: Thread? = null
    private var file: RandomAccessFile? = null
    private var volumeListener: RecordingService.RecordingListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var lastVolumeReport = 0L

    /** Gets ready for a new session: a session still running is ended first. */
    fun prepare() {
        if (capturing) {
            stopSession()
        }
    }

    /** Starts capture into a WAV file at [path]; [onStart] runs once it records, [onError] when the microphone can't be opened. */
    fun startSession(path: String, onStart: Runnable, onError: Runnable) {
        val output = File(path)
        output.parentFile?.mkdirs()
        file = RandomAccessFile(output, "rw").apply {
            setLength(0)
            write(ByteArray(WAV_HEADER_SIZE))
        }
        if (startCapture(onError)) {
            onStart.run()
        }
    }

    /** Turns the transcription stream on, starting capture (without a file) when none runs. */
    fun start() {
        streaming = true
        if (!capturing) {
            startCapture(null)
        }
    }

    /** Turns the transcription stream off; capture ends too unless a file session runs. */
    fun stop() {
        streaming = false
        if (file == null) {
            endCapture()
        }
    }

    /** True while the transcription stream is on. */
    fun isRecording(): Boolean = streaming

    fun currentState(): RecordingState = state

    fun pause() {
        if (state == RecordingState.RECORDING) {
            state = RecordingState.PAUSED
        }
    }

    fun resume() {
        if (state == RecordingState.PAUSED) {
            state = RecordingState.RECORDING
        }
    }

    /** Ends the session: stream off, capture stopped, the WAV file completed. */
    fun stopSession() {
        streaming = false
        endCapture()
    }

    fun reset() {
        stopSession()
    }

    fun setVolumeListener(listener: RecordingService.RecordingListener?) {
        volumeListener = listener
    }

    private fun startCapture(onError: Runnable?): Boolean {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
        } catch (e: Exception) {
            null
        }
        if (record == null || record.state != AudioRecord.STATE_INITIALIZED) {
            record?.release()
            closeFile()
            onError?.run()
            return false
        }
        record.startRecording()
        capturing = true
        state = RecordingState.RECORDING
        captureThread = thread(start = true, name = "AudioRecorder") {
            val buffer = ByteArray(bufferSize)
            while (capturing) {
                val read = record.read(buffer, 0, buffer.size)
                if (read <= 0 || state != RecordingState.RECORDING) {
                    continue
                }
                val chunk = buffer.copyOf(read)
                if (streaming) {
                    RecordingSyncManager.addAudioData(BizType.AUDIO_TRANSCRIPTION.value, chunk)
                }
                synchronized(this) {
                    file?.write(chunk)
                }
                reportVolume(chunk)
            }
            record.stop()
            record.release()
        }
        return true
    }

    private fun endCapture() {
        capturing = false
        captureThread?.join()
        captureThread = null
        state = RecordingState.IDLE
        closeFile()
    }

    /** Fills in the WAV header now that the data size is known, then closes the file. */
    private fun closeFile() {
        synchronized(this) {
            val output = file ?: return
            val dataSize = (output.length() - WAV_HEADER_SIZE).toInt()
            val header = java.nio.ByteBuffer.allocate(WAV_HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            header.put("data".toByteArray()).putInt(dataSize)
            output.seek(0)
            output.write(header.array())
            output.close()
            file = null
        }
    }

    /**
     * Posts the chunk's level in decibels (0 to about 90) to the listener on the main thread, at
     * most ten times a second (as RecordingService does).
     */
    private fun reportVolume(chunk: ByteArray) {
        val listener = volumeListener ?: return
        val now = android.os.SystemClock.uptimeMillis()
        if (now - lastVolumeReport < 100) {
            return
        }
        lastVolumeReport = now
        var sum = 0.0
        var i = 0
        while (i + 1 < chunk.size) {
            val sample = ((chunk[i + 1].toInt() shl 8) or (chunk[i].toInt() and 0xff)).toShort().toDouble()
            sum += sample * sample
            i += 2
        }
        val meanSquare = if (chunk.size >= 2) sum / (chunk.size / 2) else 0.0
        val db = if (meanSquare > 1) 10 * Math.log10(meanSquare) else 0.0
        mainHandler.post { listener.setVolumeLevel(db) }
    }

    private companion object {
        const val SAMPLE_RATE = 16000
        const val WAV_HEADER_SIZE = 44
    }
}
