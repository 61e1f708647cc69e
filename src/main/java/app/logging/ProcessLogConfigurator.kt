/*
 * Builds the file log tree for one process from its entry in the log file map, or returns null
 * when that entry is missing or null. MAIN gets the limit 10_000_000 and every other process gets
 * 3_000_000.
 */
package app.logging

import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.log.FileTree
import java.io.File

class ProcessLogConfigurator(
    private val process: AppProcess,
    private val logFiles: Map<AppProcess, File?>
) : LogConfigProvider {

    override fun getConfig(): FileTree? {
        return logFiles[process]?.let { file ->
            FileTree(
                file,
                if (process == AppProcess.MAIN) MAIN_PROCESS_FILE_LIMIT else OTHER_PROCESS_FILE_LIMIT
            )
        }
    }

    companion object {

        private const val MAIN_PROCESS_FILE_LIMIT = 10_000_000L

        private const val OTHER_PROCESS_FILE_LIMIT = 3_000_000L
    }
}
