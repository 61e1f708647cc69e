package com.evernote.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import com.evernote.client.AccountManager

/** Helpers for intents that come into the app's screens. */
object IntentHelper {

    /**
     * When [intent] names an account other than the active one, makes that account active and starts [activity]'s
     * screen again with the intent; returns true then, and the caller leaves the intent alone.
     */
    @JvmStatic
    fun handleAccountSwitch(intent: Intent, activity: Activity): Boolean {
        if (!intent.hasExtra(AccountManager.EXTRA_ACCOUNT_ID)) {
            return false
        }
        val accountManager = ServiceLocator.accountManager()
        val target = accountManager.getAccountFromIntent(intent)
        if (target.userId == accountManager.account.userId) {
            return false
        }
        accountManager.setActiveAccount(target)
        activity.startActivity(Intent(intent).setClass(activity, activity.javaClass))
        return true
    }

    /** The app's launcher icon, shown on the widget dialogs. */
    @JvmStatic
    fun getWidgetAppIcon(context: Context): Drawable = context.packageManager.getApplicationIcon(context.packageName)
}
