package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent
import com.evernote.util.ServiceLocator
import io.reactivex.functions.Consumer

/**
 * Given an account key: makes that account the active one when it is another, puts it in the
 * intent and starts the intent.
 */
internal class AccountSwitchStarter(private val activity: Activity, private val intent: Intent) : Consumer<Int> {
    override fun accept(accountKey: Int) {
        val accountManager = ServiceLocator.accountManager()
        val account = accountManager.getAccount(accountKey)
        if (account != null && account != accountManager.getAccount()) {
            accountManager.setActiveAccount(account)
        }
        accountManager.putAccountInIntent(intent, account ?: accountManager.getAccount())
        activity.startActivity(intent)
    }
}
