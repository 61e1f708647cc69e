/*
 * Fills an alert builder with a reminder that cannot be cancelled and whose only button closes it;
 * UnboundPrompt passes this object to AppUtils.alert.
 */
package com.obnevio.c2t

import android.content.DialogInterface
import com.obnevio.eldaren.R
import org.jetbrains.anko.AlertBuilder

object BindEtReminderDialog : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            isCancelable = false
            titleResource = R.string.reminder_word
            messageResource = R.string.before_export_bind_et_reminder
            positiveButton(R.string.got_it) { }
        }
    }
}
