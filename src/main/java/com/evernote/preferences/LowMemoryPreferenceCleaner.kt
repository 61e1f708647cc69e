package com.evernote.preferences

import com.evernote.client.AccountManager
import android.content.Context
import java.io.File

/**
 * On an [OutOfMemoryError], deletes preference files larger than 1 MB that are neither
 * the default preferences file nor the preferences file of one of the accounts known
 * to the [AccountManager].
 *
 * @param context used to locate the preference folder and the package name
 * @param accountManager supplies the accounts whose preference files are kept
 */
class LowMemoryPreferenceCleaner(
    private val context: Context,
    private val accountManager: AccountManager
) {
    fun deleteStalePreferenceFiles(throwable: Throwable) {
        // Only an OutOfMemoryError triggers the cleanup; any other throwable leaves the files
        // alone.
        if (throwable !is OutOfMemoryError) return

        // clean up shared preference files
        val appRoot = context.filesDir.parentFile
        // shared_prefs sits next to the files directory, under the app's data root.
        val prefFolder = File(appRoot, "shared_prefs")
        if (!prefFolder.exists()) return

        // Decimal megabyte, so a file must exceed 1_000_000 bytes.
        val oneMegaByte = 1_000_000L
        val defaultPreferencesFilename = "${context.packageName}_preferences.xml"
        // Account files are named "<userId>.pref.xml" and are always kept, whatever their size.
        val shouldNotDeletePreferenceFiles = accountManager.accounts.map {
            "${it.userId}.pref" + ".xml"
        }

        prefFolder.listFiles()
            .asSequence()
            .filter { file -> file.isFile && file.length() > oneMegaByte }
            .filterNot { file ->
                file.name == defaultPreferencesFilename || shouldNotDeletePreferenceFiles.contains(file.name)
            }
            .forEach { file -> file.delete() }
    }
}
