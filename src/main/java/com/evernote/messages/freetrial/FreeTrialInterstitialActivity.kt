/*
 * Lays out the offer screen, reads the offer code once and attaches it to each tracking event. The
 * start button hands off to the inherited purchase(), and the close button finishes the activity.
 */
package com.evernote.messages.freetrial

import android.os.Bundle
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.OfferCodeProvider
import com.obnevio.eldaren.R

/**
 * The free-trial offer: starts the trial's payment or closes. Both are tracked under the offer
 * code the screen was opened with.
 */
class FreeTrialInterstitialActivity : InterstitialActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_trial_interstitial)
        val offerCode = OfferCodeProvider.getOfferCode(this)
        // savedInstanceState is null only on a fresh start, so a rotation or other re-creation
        // does not track a second shown event.
        if (savedInstanceState == null) {
            Tracker.trackEvent("free_trial", "shown", offerCode, null)
        }
        findViewById<View>(R.id.start_free_trial_monthly).setOnClickListener {
            Tracker.trackEvent("free_trial", "start_trial", offerCode, null)
            purchase()
        }
        findViewById<View>(R.id.free_trial_close).setOnClickListener {
            Tracker.trackEvent("free_trial", "close", offerCode, null)
            finish()
        }
    }
}
