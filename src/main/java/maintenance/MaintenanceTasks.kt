package maintenance

import com.evernote.util.ServiceLocator
import java.io.File

/** Background clean-up run at startup: empties the shared temp folder and the global trash. */
object MaintenanceTasks {

    @JvmStatic
    fun run() {
        val files = ServiceLocator.file()
        for (path in listOf(files.getDefaultTempPath(), files.getGlobalTrashPath(false))) {
            File(path).listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
