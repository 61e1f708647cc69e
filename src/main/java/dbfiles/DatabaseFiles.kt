package dbfiles

import android.content.Context
import java.io.File

object DatabaseFiles {

    /** Whether the database file [name] exists: an absolute path, or a name in the app's database folder. */
    @JvmStatic
    fun exists(context: Context, name: String): Boolean =
        if (name.startsWith(File.separator)) File(name).exists() else context.getDatabasePath(name).exists()
}
