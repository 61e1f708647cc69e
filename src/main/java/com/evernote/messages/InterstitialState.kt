package com.evernote.messages

/**
 * This class represents the state of the Interstitial purchase flow.
 *
 * @property state the state of the interstitial state machine
 * @property subscriptionInfo data regarding the subscription
 * @property trackingInfo data for tracking clicks
 */
internal data class InterstitialState(
    val state: State,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trackingInfo: TrackingInfo = TrackingInfo()
) {
    /**
     * Only state is required. subscriptionInfo defaults to null, and trackingInfo defaults to no
     * clicks tracked.
     */
    enum class State {
        SHOW_INTERSTITIAL, // show the original interstitial layout
        SHOW_INTERSTITIAL_VARIANT, // show the variant interstitial layout
        PURCHASE, // show purchase flow
        CLOSE_INTERSTITIAL, // close the current interstitial
        SHOW_DIALOG, // show upsell dialog
        CLOSE_DIALOG // close upsell dialog
    }
}
