package com.evernote.provider

import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator
import java.io.File

/**
 * Empties an account's temp folder: files left there by earlier work on notes and attachments.
 */
object TempFileCleaner {

    /** Deletes everything under the account's temp folder; the folder itself stays. */
    @JvmStatic
    fun clean(account: AbstractAccount) {
        val tempDir = File(ServiceLocator.file().getUserTempPath(account.userId))
        tempDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
