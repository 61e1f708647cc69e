/*
 * Shows a centred payment tip dialog with no and yes buttons and a message that holds two tappable
 * phrases. The no button gets DismissDialogClickListener, the yes button gets
 * DismissWithCallbackClickListener, and each phrase gets its own span class. The listeners and
 * spans receive the dialog itself, through which they can reach the three lambdas. Any exception
 * while building the spanned message is logged and not rethrown.
 */
package com.obnevio.eldaren.activity

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnevio.eldaren.R
import logging.Logger2

/**
 * The callbacks are public properties so the listener and span objects given this dialog can
 * invoke them.
 */
class LightPaymentTipDialog(context: Context, val onCancelAction: () -> Unit, val onConfirmAction: () -> Unit, val onLinkAction: () -> Unit) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_light_payment_tip)
        // A touch outside the dialog does not close it.
        setCanceledOnTouchOutside(false)
        window?.apply {
            // The width is 300dp converted to pixels, while the height follows the content.
            attributes?.width = com.google.android.exoplayer2.util.UiUtils.dpToPx(300)
            attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes?.gravity = Gravity.CENTER
            setBackgroundDrawableResource(R.drawable.bg_dialog_light_payment_tip)
        }
        findViewById<TextView>(R.id.dialog_payment_tip_btn_no)?.apply {
            setOnClickListener(DismissDialogClickListener(this@LightPaymentTipDialog))
        }
        findViewById<TextView>(R.id.dialog_payment_tip_btn_yes)?.apply {
            setOnClickListener(DismissWithCallbackClickListener(this@LightPaymentTipDialog))
        }
        val messageWithLink = context.getString(R.string.dialog_payment_tip_message)
        val linkTextForVersion = context.getString(R.string.time_price_description_commercial_terms)
        val linkTextForPrivacy = context.getString(R.string.time_price_description_auto_renewal_terms)
        val builder = SpannableStringBuilder(messageWithLink)
        val noticeClickSpan = LightPaymentTipSecondClickSpan(this)
        val nsclickSpan = LightPaymentTipClickSpan(this)
        runCatching {
            // indexOf finds only the first occurrence and returns -1 when the phrase is missing
            // from the message.
            val versionSpanIndex = builder.indexOf(linkTextForVersion)
            val privacySpanIndex = builder.indexOf(linkTextForPrivacy)
            if (versionSpanIndex > -1) {
                // The span covers start to start plus length; for example, a phrase at index 10
                // with length 6 spans 10 to 16, and exclusive flags keep text inserted at either
                // edge outside it.
                builder.setSpan(noticeClickSpan, versionSpanIndex, versionSpanIndex + linkTextForVersion.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (privacySpanIndex > -1) {
                builder.setSpan(nsclickSpan, privacySpanIndex, privacySpanIndex + linkTextForPrivacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.dialog_payment_tip_message)?.text = builder
            // Without a movement method, the TextView does not route taps to clickable spans.
            findViewById<TextView>(R.id.dialog_payment_tip_message)?.movementMethod = LinkMovementMethod.getInstance()
        }.onFailure {
            // Logs only when the ERROR level is enabled, with a null tag.
            if (Logger2.isLoggable(Log.ERROR, null)) {
                Logger2.log(Log.ERROR, null, null, androidx.activity.result.MiscUtils.messageWithThrowable(it, StringBuilder("initMessage error:")))
            }
        }
    }
}
