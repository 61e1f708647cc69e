/*
 * Base for the web editors: each subclass decides in open how its editor is reached, and names its
 * folder, zip, entry page, URL file and current URL. isIpHttpUrl lets subclasses return a direct
 * IP address without loading anything. The default external path sits under the data's external
 * path.
 */
package app.editor

import android.text.TextUtils
import android.util.Log
import composer.ComposerType
import logging.Logger2
import java.io.FileNotFoundException
import java.net.URI

abstract class EditorBase(val kind: ComposerType?, val data: DynamicEditorData) {

    protected fun isIpHttpUrl(urlString: String): Boolean {
        if (TextUtils.isEmpty(urlString)) return false

        return try {
            val ipRegex = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$".toRegex(RegexOption.IGNORE_CASE)

            var uri = URI(urlString)

            // Check if the scheme is HTTP and the host matches an IP pattern
            urlString.startsWith("http", ignoreCase = true) && ipRegex.containsMatchIn(uri.host)

        } catch (e: Exception) {
            Logger2.log(Log.ERROR, null, e, null)
            false
        }
    }

    abstract fun open(callback: EditorLoadCallback)

    abstract val editorName: String

    abstract val zipFileName: String

    abstract val folderName: String

    @Throws(FileNotFoundException::class)
    open fun getExternalEditorPath(): String =  data.getExternalPath() + "/externalEditor"

    abstract fun getEntryPage(): String

    abstract fun getUrlFileName(): String

    abstract fun getCurrentUrl(): String
}
