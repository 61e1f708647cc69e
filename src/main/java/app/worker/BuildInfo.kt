package app.worker

import android.app.ActivityManager
import android.content.Context
import java.util.Properties

/**
 * What the build says about itself (the raw build_prop properties: BUILD_TYPE, REVISION,
 * GIT_HASH, ...) and what the device it runs on can do.
 */
class BuildInfo private constructor(private val context: Context) {

    enum class BuildInfoKey { BUILD_TYPE, REVISION, GIT_HASH }

    /** The group a key belongs to; all keys are build keys. */
    enum class Category { BUILD }

    operator fun get(key: String): String? = properties.getProperty(key)

    fun get(key: BuildInfoKey): String? = get(key.name)

    fun getValue(category: Category, key: BuildInfoKey): String? = get(key.name)

    fun getProperty(category: Category, key: BuildInfoKey): String? = get(key.name)

    private fun isBuildType(type: String): Boolean = type.equals(get(BuildInfoKey.BUILD_TYPE), ignoreCase = true)

    fun isInternalBuild(): Boolean = isBuildType("internal")

    fun isDebugBuild(): Boolean = isBuildType("debug")

    fun isDevBuild(): Boolean = isBuildType("dev")

    /** The distribution channel the build was made for; "No_Channel" when it names none. */
    fun getChannel(): String = get("CHANNEL") ?: "No_Channel"

    fun isStoreRestricted(): Boolean = get("STORE_RESTRICTED").toBoolean()

    fun isOemRestricted(): Boolean = get("OEM_RESTRICTED").toBoolean()

    fun isDeviceRestricted(): Boolean = get("DEVICE_RESTRICTED").toBoolean()

    fun isLowEndDevice(): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    /** Less than [LOW_STORAGE_BYTES] free in the app's files directory. */
    fun isLowStorage(): Boolean = context.filesDir.usableSpace < LOW_STORAGE_BYTES

    /** The build_prop properties once read off the caller's thread (BuildInfoLoadThread); null before. */
    @JvmField
    @Volatile
    var result: Properties? = null

    /** Guards [loading]; the threads waiting for [result] wait on it. */
    @JvmField
    val lock = Any()

    /** True while a BuildInfoLoadThread is reading [result]. */
    @JvmField
    var loading = false

    /** Reads the build's properties from the raw build_prop resource. */
    fun loadResult(): Properties = Properties().apply {
        context.resources.openRawResource(com.obnevio.eldaren.R.raw.build_prop).use { load(it) }
    }

    companion object {
        private const val LOW_STORAGE_BYTES = 100L * 1024 * 1024

        private val properties = Properties()

        @Volatile
        private var instance: BuildInfo? = null

        /** Keeps the application context; [extra] is not used. */
        @JvmStatic
        @JvmOverloads
        fun init(context: Context, extra: Any? = null) {
            getInstance(context)
        }

        /** Reads the build's properties from the raw resource [rawRes]. */
        @JvmStatic
        fun loadProperties(rawRes: Int) {
            val context = instance?.context ?: com.evernote.Evernote.getAppContext()
            context.resources.openRawResource(rawRes).use { stream ->
                synchronized(properties) { properties.load(stream) }
            }
        }

        @JvmStatic
        fun getInstance(context: Context): BuildInfo =
            instance ?: synchronized(this) {
                instance ?: BuildInfo(context.applicationContext ?: context).also { instance = it }
            }
    }
}
