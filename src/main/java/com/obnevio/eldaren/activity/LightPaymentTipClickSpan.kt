/*
 * Makes the linked text in the payment tip dialog call its optional link callback, so a click does
 * nothing when that callback is unset. The text is drawn in the auto-renew colour without an
 * underline.
 */
package com.obnevio.eldaren.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

class LightPaymentTipClickSpan(private val dialog: LightPaymentTipDialog) : ClickableSpan() {
    override fun onClick(widget: View) {
        dialog.onLinkAction?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(dialog.context, R.color.color_payment_sku_auto_renew)
        ds.isUnderlineText = false
    }
}
