package version

import android.content.Context

/** The installed app's version values, read from its package info. */
class VersionInfo private constructor(private val context: Context) {

    /** A version value: the version name or the version code (revision). */
    enum class Field {
        REVISION
    }

    @Suppress("DEPRECATION")
    fun get(field: Field): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return when (field) {
            Field.REVISION -> info.versionCode.toString()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): VersionInfo = VersionInfo(context.applicationContext)
    }
}
