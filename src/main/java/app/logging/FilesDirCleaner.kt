/*
 * Recursively deletes filesDir/.logs as an Rx Action; filesDir/logs, which holds the log files, is
 * not touched.
 */
package app.logging

import java.io.File
import io.reactivex.functions.Action

internal class FilesDirCleaner(
    private val manager: LogManager
) : Action {
    override fun run() {
        File(manager.context.filesDir, ".logs").deleteRecursively()
    }

}
