/*
 * Holds the tier-carousel arguments captured when no activity was visible, and replays them into
 * router.openTierCarousel once onActivity receives one.
 */
package subapp.router

import android.app.Activity

import com.obnevio.subapp.SubAppRouter.ActivityCallback

import tiers.ServiceLevel

class SubAppRouteCallback(
    private val router: SubAppRouter,
    private val offerCode: String,
    private val promoCode: String,
    private val activityCode: String,
    private val serviceLevel: ServiceLevel,
) : ActivityCallback {
    override fun onActivity(activity: Activity) {
        router.openTierCarousel(activity, offerCode, promoCode, activityCode, serviceLevel)
    }
}
