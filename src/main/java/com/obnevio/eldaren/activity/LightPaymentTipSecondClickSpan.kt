/*
 * Gives the same styling as the link span, but a click runs the dialog's optional confirm callback
 * instead, so nothing happens when that callback is unset.
 */
package com.obnevio.eldaren.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

class LightPaymentTipSecondClickSpan(private val dialog: LightPaymentTipDialog) : ClickableSpan() {
    override fun onClick(widget: View) {
        dialog.onConfirmAction?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(dialog.context, R.color.color_payment_sku_auto_renew)
        ds.isUnderlineText = false
    }
}
