package storage

import android.content.Context
import android.os.Environment
import com.obnevio.eldaren.R

/** State of the external storage (SD card) the app may keep its data on, and the message when it is unusable. */
class SdCardDialogs private constructor(private val context: Context) {

    fun isSdCardMounted(): Boolean = isSdCardMounted(context)

    fun getSdCardError(): String? = getSdCardError(context)

    companion object {
        @Volatile
        private var instance: SdCardDialogs? = null

        @JvmStatic
        fun getInstance(context: Context): SdCardDialogs =
            instance ?: synchronized(this) {
                instance ?: SdCardDialogs(context.applicationContext).also { instance = it }
            }

        /** Whether external storage is mounted readable and writable. */
        @JvmStatic
        fun isSdCardMounted(context: Context): Boolean =
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

        /** Null while external storage is usable; otherwise the text telling why not. */
        @JvmStatic
        fun getSdCardError(context: Context): String? = when (Environment.getExternalStorageState()) {
            Environment.MEDIA_MOUNTED -> null
            Environment.MEDIA_CHECKING -> context.getString(R.string.checking_sdcard)
            else -> context.getString(R.string.sdcard_mismatch)
        }
    }
}
