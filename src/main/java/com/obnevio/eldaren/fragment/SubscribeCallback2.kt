/*
 * When a subscribe request completes, updates the shop's subscribe state in the search adapter,
 * using the doSubscribe value captured at creation.
 */
package com.obnevio.eldaren.fragment

internal class SubscribeCallback2(private val fragment: SolviraRoomSearchSingleFragment,
                                 private val collectionShopId: String, private val doSubscribe: Boolean) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        fragment.adapter.updateSubscribeState(collectionShopId, doSubscribe)
    }

}
