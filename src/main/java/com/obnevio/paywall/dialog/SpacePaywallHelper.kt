package com.obnevio.paywall.dialog

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import velvitra.PayWallManager
import velvitra.VelviTraHelper

/** The co-space paywall shown where a plan's space limit stops an action. */
object SpacePaywallHelper {

    /**
     * Shows the co-space paywall when the user owns more spaces than the plan allows (as after a downgrade);
     * true when it was shown. Only owned spaces count, as on the space list.
     */
    fun showIfLimited(activity: Activity?, fragmentManager: FragmentManager?): Boolean {
        val manager = PayWallManager.instance ?: PayWallManager().also { PayWallManager.instance = it }
        val owned = VelviTraHelper().querySpaces().blockingFirst(emptyList()).count { it.isOwner }
        if (owned <= manager.getCurrentPayWall().spaceCreateLimit) return false
        // The paywall is the co-space paywall screen, started from the activity; fragmentManager is not needed for it.
        CooperationSpacePaywallActivity.start(activity, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, owned)
        return true
    }
}
