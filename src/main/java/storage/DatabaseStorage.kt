package storage

import android.content.Context
import android.os.Environment

object DatabaseStorage {

    /** Whether databases on external storage can be opened or created: the storage is mounted writable. */
    @JvmStatic
    fun shouldCreate(context: Context): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}
