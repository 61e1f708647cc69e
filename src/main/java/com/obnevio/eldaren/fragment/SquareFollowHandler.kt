package com.obnevio.eldaren.fragment

/**
 * Follows or unfollows a collection shop from a square card; the card's follow state changes
 * only after the request succeeds.
 */
internal class SquareFollowHandler(
    private val fragment: SquareFeedsFragment
) : Function2<String, Boolean, Unit> {

    override fun invoke(collectionShopGuid: String, subscribe: Boolean) {
        fragment.viewModel.dealSubscribeCollection(collectionShopGuid, subscribe) {
            fragment.squareAdapter.updateFollowState(collectionShopGuid, it)
        }
    }
}
