package com.evernote.client

import com.evernote.android.edam.EDAMHashUtil
import com.evernote.util.FileManager
import ip.a_2
import java.io.File
import mo.b_2

class AccountInfoProvider(private val accountProvider: a_2<AbstractAccount>, private val fileSupportProvider: a_2<FileManager>) : b_2<Any> {
    override fun get(): Any {
        val account = accountProvider.get()
        val fileManager = fileSupportProvider.get()

        // Each call passes the account's note store URL and the temp directory to
        // EDAMHashUtil.create.
        return EDAMHashUtil.create(account.info().noteStoreUrl, File(fileManager.tempDirPath()))
    }
}
