/*
 * Builds, on each get(), an EDAMHashUtil from the current account's note store URL and a File for
 * the file manager's default temp path, and returns it untyped.
 */
package com.evernote.client

import com.evernote.android.edam.EDAMHashUtil
import com.evernote.util.FileManager
import javax.inject.Provider
import java.io.File
import dagger.internal.Factory

class AccountInfoProvider(private val accountProvider: Provider<AbstractAccount>, private val fileSupportProvider: Provider<FileManager>) : Factory<Any> {
    override fun get(): Any {
        val account = accountProvider.get()
        val fileManager = fileSupportProvider.get()

        return EDAMHashUtil.create(account.info().noteStoreUrl, File(fileManager.defaultTempPath))
    }
}
