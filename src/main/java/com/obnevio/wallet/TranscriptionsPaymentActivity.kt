package com.obnevio.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R

/**
 * The payment screen for the transcription pack, opened from the mine tab's transcriptions entry
 * and the voice/transcriptions link. It hosts the pack payment tab (the wallet-paid pack payment
 * fragment that the multi-tab payment screen shows for the resource pack).
 */
class TranscriptionsPaymentActivity : EvernoteFragmentActivity() {

    override fun getLayoutId(): Int = R.layout.activity_transcriptions_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = ResPackPaymentFragment()
            fragment.arguments = Bundle().apply {
                putString("key_offer_code", "")
                putString("key_promo_code", "")
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, TranscriptionsPaymentActivity::class.java)

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }
    }
}
