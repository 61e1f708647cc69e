package com.evernote.messages

/**
 * This class represents the events which are sent to the state machine.
 */
internal sealed class InterstitialEvent {
    object ShowInterstitial : InterstitialEvent()
    object ShowDialog : InterstitialEvent()
    /**
     * trackCtaClick defaults to false and mirrors TrackingInfo.trackCtaClick.
     */
    data class Purchase(
        /**
         * True for a monthly subscription
         */
        val isMonthlySubscription: Boolean,
        val trackCtaClick: Boolean = false
    ) : InterstitialEvent()

    /**
     * trackCloseButtonClick defaults to false and mirrors TrackingInfo.trackCloseButtonClick.
     */
    data class CloseInterstitial(val trackCloseButtonClick: Boolean = false) : InterstitialEvent()
    object CloseDialog : InterstitialEvent()
}
