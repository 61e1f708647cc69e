/*
 * Fills a tips dialog whose action opens the app's own store page. The action text depends on a
 * remote config flag that defaults to true.
 */
package com.obnevio.eldaren.util

import android.content.Context
import app.notify.AppStoreUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.TipsDialog
import app.config.ConfigManager as ConfigurationManager

internal class ReviewUpgradeTipsRunnable(private val context: Context) : Runnable {
    override fun run() {
        val tips = TipsDialog(context) { AppStoreUtils.openStoreForSelf() }
        val msg = context.getString(R.string.eldaren_review_upgrade_tips)
        val cancel = context.getString(R.string.eldaren_got_it)
        // When the flag is off, the action text is blank.
        val content = if (ConfigurationManager.getInstance()
                .getConfig<Boolean>("eldaren_review_upgrade_enable", true)) {
            context.getString(R.string.eldaren_review_upgrade)
        } else {
            ""
        }
        tips.bindTexts("", msg, cancel, content)
    }
}
