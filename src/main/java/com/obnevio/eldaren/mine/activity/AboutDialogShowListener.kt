/*
 * Once the about dialog is on screen, makes links in its message text clickable and recolors its
 * positive button; the views are looked up here because they can be found only after the dialog is
 * shown.
 */
package com.obnevio.eldaren.mine.activity

import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

internal class AboutDialogShowListener(
    private val owner: AboutActivity.TermViewHolder,
    private val dialog: AlertDialog
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // Any exception from the lookups or the color load is dropped, leaving the dialog as it
        // was.
        runCatching {
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod =
                LinkMovementMethod.getInstance()

            dialog.findViewById<Button>(android.R.id.button1)?.setTextColor(
                ContextCompat.getColor(
                    owner.activity,
                    R.color.yxcommon_day_00abff
                )
            )
        }
    }
}
