package app.logging

import java.io.File
import zo.a_2

internal class FilesDirCleaner(
    private val manager: LogManager
) : a_2 {
    override fun run() {
        // Removes ".logs" under filesDir, not the "logs" directory that holds the live files.
        File(manager.context.filesDir, ".logs").deleteRecursively()
    }

}
