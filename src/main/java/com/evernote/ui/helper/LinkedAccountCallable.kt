package com.evernote.ui.helper

import android.app.Activity
import com.evernote.client.AccountUtils
import com.evernote.util.ServiceLocator
import java.util.concurrent.Callable

/**
 * Finds the account whose database holds the linked notebook; its account key is the result.
 * The active account's key when no account holds it.
 */
internal class LinkedAccountCallable(private val activity: Activity, private val linkedNotebookGuid: String?) : Callable<Int> {
    override fun call(): Int {
        val accountManager = ServiceLocator.accountManager()
        for (account in accountManager.getAccounts()) {
            account.getDatabase().readableDatabase.query("remote_notebooks", arrayOf("guid"), "guid=?",
                arrayOf(linkedNotebookGuid), null, null, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    return AccountUtils.getAccountKey(account)
                }
            }
        }
        return AccountUtils.getAccountKey(accountManager.getAccount())
    }
}
