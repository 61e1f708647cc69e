/*
 * Builds the User-Agent text from the app's package info, the device's build fields and the
 * default locale, using a fixed client name unless the caller passes its own.
 */
package connectivity

import android.os.Build
import com.evernote.Evernote
import java.util.Locale

/**
 * The User-Agent the app's requests carry: "<client>/<version> (<package>; Android <release>;
 * <manufacturer> <model>; <locale>)".
 */
object UserAgentProvider {

    private const val DEFAULT_CLIENT = "YXBJ Android"

    @JvmStatic
    fun getUserAgent(): String = buildUserAgent(DEFAULT_CLIENT)

    @JvmStatic
    fun buildUserAgent(client: String): String {
        val context = Evernote.getAppContext()
        // A failed package lookup and a null versionName both end up as version "0", so the text
        // never reads "null".
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        return "$client/${version ?: "0"} (${context.packageName}; Android ${Build.VERSION.RELEASE}; " +
                "${Build.MANUFACTURER} ${Build.MODEL}; ${Locale.getDefault()})"
    }
}
