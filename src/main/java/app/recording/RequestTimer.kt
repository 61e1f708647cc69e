package app.recording

import android.content.Context
import android.media.MediaRecorder
import android.os.SystemClock
import android.widget.TextView
import java.io.File
import java.util.Locale

/**
 * Records the microphone to an AMR file and shows the elapsed time in [timerView] ("mm:ss", or
 * "h:mm:ss" when [withHours]); the owner calls [tick] once a second while recording.
 */
class RequestTimer(private val timerView: TextView?, private val withHours: Boolean) {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startTime = 0L

    /**
     * Starts recording into a new file; [onError] runs when the recorder fails and [onMaxReached]
     * when the file reaches [maxFileSize] bytes (the account's upload limit; 0 when unknown, then
     * MAX_FILE_SIZE).
     */
    fun start(context: Context, onError: Runnable, onMaxReached: Runnable, maxFileSize: Long) {
        val dir = File(context.cacheDir, "material_record")
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.amr")
        @Suppress("DEPRECATION")
        val mr = MediaRecorder()
        mr.setAudioSource(MediaRecorder.AudioSource.MIC)
        mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mr.setOutputFile(file.absolutePath)
        mr.setMaxFileSize(if (maxFileSize > 0) maxFileSize else MAX_FILE_SIZE)
        mr.setOnErrorListener { _, _, _ -> onError.run() }
        mr.setOnInfoListener { _, what, _ ->
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) onMaxReached.run()
        }
        try {
            mr.prepare()
            mr.start()
        } catch (e: Exception) {
            mr.release()
            throw e
        }
        recorder = mr
        outputFile = file
        restart()
    }

    /** Stops recording and returns its file; null when nothing was recording. */
    fun stopAndGetFile(context: Context): File? {
        val mr = recorder ?: return null
        recorder = null
        try {
            mr.stop()
        } finally {
            mr.release()
        }
        return outputFile
    }

    /** Stops recording and deletes its file. */
    fun cancel() {
        val mr = recorder
        recorder = null
        if (mr != null) {
            try {
                mr.stop()
            } catch (e: RuntimeException) {
                // stop throws when nothing was recorded yet; the file is dropped either way.
            } finally {
                mr.release()
            }
        }
        outputFile?.delete()
        outputFile = null
    }

    /** Counts the elapsed time from now. */
    fun restart() {
        startTime = SystemClock.elapsedRealtime()
        tick()
    }

    /** Shows the elapsed time. */
    fun tick() {
        val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000
        timerView?.text = if (withHours) {
            String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    companion object {
        private const val MAX_FILE_SIZE = 50L * 1024 * 1024
    }
}
