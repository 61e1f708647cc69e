package com.obnevio.eldaren.activity

class UnsubscribeConfirmAction(
    private val activity: BasePublishSolviraDetailActivity
) : () -> Unit {
    /**
     * Adapts onFollowClicked (the confirmed unsubscribe) to callers that take a () -> Unit callback.
     */
    override fun invoke() {
        activity.onFollowClicked()
    }
}
