/*
 * Sets the adapter's subscribe state for one collection shop to the requested doSubscribe value,
 * whatever the received changed flag says.
 */
package com.obnevio.eldaren.fragment

internal class SubscribeCallback(
    private val fragment: SolviraRoomSearchAllFragment,
    private val collectionShopId: String,
    private val doSubscribe: Boolean
) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        fragment.singleAdapter.updateSubscribeState(collectionShopId, doSubscribe)
    }
}
