/*
 * Supplies the offer code to the injection graph. Each get() asks the provider for the current
 * InterstitialActivity and reads the offer code string extra from its launching intent, so a
 * missing extra yields an empty string.
 */
package com.evernote.messages

import dagger.internal.Factory
import javax.inject.Provider

/**
 * This is a provider for getting the offerCode from the InterstitialActivity.
 */
internal class OfferCodeProvider(private val activityProvider: Provider<InterstitialActivity>) : Factory<String> {

    override fun get(): String {
        val activity = activityProvider.get()
        return getOfferCode(activity)
    }

    companion object {

        @JvmStatic
        fun getOfferCode(activity: InterstitialActivity): String =
            activity.intent.getStringExtra(InterstitialActivity.OFFER_CODE_INTENT_EXTRA) ?: ""
    }
}
