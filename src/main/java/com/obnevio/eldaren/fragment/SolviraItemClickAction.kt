/*
 * Handles a click on a home list item by the type of its data: a collection goes to its detail
 * route, while a special card opens its URL through the deep link handler and records a tracking
 * event; any other data is ignored.
 */
package com.obnevio.eldaren.fragment

import com.evernote.android.room.entity.Solvira
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.routeToDetail
import app.deeplink.DeepLinkHandler

internal class SolviraItemClickAction(private val fragment: SolviraBaseFragment) :
    (SolviraHomeLlistAdapter.SolviraItem) -> Unit {

    override fun invoke(solviraItem: SolviraHomeLlistAdapter.SolviraItem) {
        if (solviraItem.data is Solvira) {
            routeToDetail(fragment.getHostActivity(), solviraItem.data as Solvira)
        } else if (solviraItem.data is GetSpecialCollectionCardResponse) {
            val context = fragment.requireContext()
            val info = solviraItem.data as GetSpecialCollectionCardResponse
            val account = fragment.account
            val url = info.url
            // Only links the deep link handler accepts are opened
            if (DeepLinkHandler.canHandle(url)) {
                val intent = DeepLinkHandler.buildIntent(account, context, url)
                // buildIntent can still return null for an accepted URL, in which case nothing
                // starts, but the click below is tracked anyway.
                if (intent != null) {
                    context.startActivity(intent)
                }
            }
            EldarenTracker.sendEvent("index", "topcard_click", null)
        }
    }
}
