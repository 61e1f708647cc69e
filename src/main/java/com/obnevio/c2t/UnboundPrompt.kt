/*
 * Records the unbound_prompt show event, then opens the BindEtReminderDialog alert on the given
 * activity.
 */
package com.obnevio.c2t

import android.app.Activity
import app.util.AppUtils

object UnboundPrompt : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        C2tHelper.track("unbound_prompt", "show")
        AppUtils.alert(activity, BindEtReminderDialog).show()
    }
}
