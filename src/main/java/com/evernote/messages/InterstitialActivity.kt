package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.paywall.dialog.AiPayWallController

/**
 * A full-screen offer opened with an offer code (read back by OfferCodeProvider). Its purchase
 * button starts the payment for that offer code; closing it leaves without buying.
 */
abstract class InterstitialActivity : AppCompatActivity() {

    /**
     * Starts the payment for this screen's offer code and closes the screen.
     */
    protected fun purchase() {
        AiPayWallController.startOfferPayment(this, OfferCodeProvider.getOfferCode(this))
        finish()
    }

    companion object {
        const val OFFER_CODE_INTENT_EXTRA = "OFFER_CODE_INTENT_EXTRA"
        const val PROMO_CODE_INTENT_EXTRA = "PROMO_CODE_INTENT_EXTRA"

        /**
         * @param promoCode a promotion code to pass on, or null
         * @param extras further extras for the screen, or null
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            activityClass: Class<out InterstitialActivity>,
            offerCode: String,
            promoCode: String?,
            extras: Bundle?
        ): Intent {
            val intent = Intent(context, activityClass)
            if (extras != null) {
                intent.putExtras(extras)
            }
            intent.putExtra(OFFER_CODE_INTENT_EXTRA, offerCode)
            if (promoCode != null) {
                intent.putExtra(PROMO_CODE_INTENT_EXTRA, promoCode)
            }
            return intent
        }
    }
}
