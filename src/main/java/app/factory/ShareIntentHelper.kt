package app.factory

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands the app's files to other apps: content URIs from the app's FileProvider, and intents
 * that carry such a URI with the read (or read and write) grant.
 */
class ShareIntentHelper(private val context: Context) {

    enum class AccessMode { READ, READ_WRITE }

    /** A content URI for [file] that other apps can open with the granted [access]. */
    fun getUriForFile(file: File, access: AccessMode): Uri? =
        FileProvider.getUriForFile(context, AUTHORITY, file)

    /** Puts [uri] with [mimeType] on [intent] and grants [mode] to whoever handles it. */
    fun addUriToIntent(intent: Intent, userId: Int, uri: Uri, mode: AccessMode, mimeType: String?) {
        intent.setDataAndType(uri, mimeType)
        intent.addFlags(flagsFor(mode))
    }

    fun grantUriPermission(intent: Intent, userId: Int, uri: Uri, mode: AccessMode, mimeType: String?) =
        addUriToIntent(intent, userId, uri, mode, mimeType)

    private fun flagsFor(mode: AccessMode): Int = when (mode) {
        AccessMode.READ -> Intent.FLAG_GRANT_READ_URI_PERMISSION
        AccessMode.READ_WRITE -> Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    }

    companion object {
        /** The FileProvider's authority (the one the share targets use). */
        const val AUTHORITY = "com.obnevio.eldaren"
    }
}
