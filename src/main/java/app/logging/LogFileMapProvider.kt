/*
 * Maps every AppProcess value to its log file under filesDir/logs, named log_ plus the lowercased
 * process name plus .txt, so MAIN maps to log_main.txt. The directory is checked and then created
 * under the LogConfig lock. If it still cannot be made, that process maps to null.
 */
package app.logging

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import javax.inject.Provider
import java.io.File
import java.util.Locale
import dagger.internal.Factory

class LogFileMapProvider(
    private val contextProvider: Provider<Context>
) : Factory<Map<AppProcess, File?>> {

    override fun get(): Map<AppProcess, File?> {
        val context = contextProvider.get()
        return AppProcess.values().map { process ->
            process to run {
                // No file for the process when the log directory can't be created.
                val logDir = File(context.filesDir, "logs").takeIf {
                    it.exists() || synchronized(LogConfig) {
                        it.exists() || it.mkdirs()
                    }
                }

                if (logDir == null) {
                    null
                } else {
                    // Locale.US keeps the lowercase form independent of the device locale.
                    val fileName = LOG_FILE_BASE_NAME +
                        process.name.lowercase(Locale.US) +
                        LOG_FILE_SUFFIX
                    File(logDir, fileName)
                }
            }
        }.toMap()
    }

    companion object {

        private const val LOG_FILE_BASE_NAME = "log_"

        private const val LOG_FILE_SUFFIX = ".txt"
    }
}
