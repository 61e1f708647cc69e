/*
 * Restyles an AlertDialog after it is built. It sets the title font and color, gives each of the
 * three standard buttons a color by position and colors the message text. Views that are missing,
 * or not of the expected type, are skipped.
 */
package com.obnevio.eldaren.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.android.font.FontType
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.eldaren.R

/**
 * 時光項目專用的樣式Dialog
 */
class KTAlertDialogBuilder(mContext: Context) : ENAlertDialogBuilder(mContext) {

    /**
     * Parallel to the color array below: button1, button2 and button3 are the positive, negative
     * and neutral buttons, and each is paired with the color at the same index.
     */
    @IdRes
    private var mAlertButtonIds = intArrayOf(android.R.id.button1, android.R.id.button2, android.R.id.button3)

    @IdRes
    private var mAlertButtonColors = intArrayOf(R.color.alert_positive_color, R.color.alert_negative_color, R.color.alert_neutral_color)


    override fun styleDialog(dialog: AlertDialog?) {
        // A null dialog is left as it is.
        if (null != dialog) {
            // The framework title id is resolved at runtime, and a result of 0 means no such id
            // exists, so title styling is skipped.
            val titleId = dialog.context.resources.getIdentifier("android:id/alertTitle", null, null)
            if (0 != titleId) {
                (dialog.findViewById<View>(titleId) as? TextView)?.let { titleTxt ->
                    titleTxt.typeface = FontType.ROBOTO_REGULAR.getTypeface(Evernote.getEvernoteApplicationContext())
                    titleTxt.setTextColor(ContextCompat.getColor(dialog.context, R.color.alert_title_color))
                }
            }

            //設置button color
            var buttonIndex = 0
            // The index advances even when a button is absent, so the colors stay aligned with the
            // ids.
            for (id in mAlertButtonIds) {
                (dialog.findViewById<View>(id) as? Button)?.let { alertBtn ->
                    alertBtn.setTextColor(ContextCompat.getColor(dialog.context, mAlertButtonColors[buttonIndex]))
                }
                buttonIndex += 1
            }

            //設置message color
            (dialog.findViewById<View>(android.R.id.message) as? TextView)?.let { messageTxt ->
                messageTxt.setTextColor(ContextCompat.getColor(dialog.context, R.color.alert_message_color))
            }
        }
    }

}
