/*
 * Forwards tracking actions from the action bus to Tracker. An Event passes its category, action,
 * label, value and extras to trackEvent, a Reset calls reset with null, and other actions are
 * ignored.
 */
package com.evernote.client.tracker

import action.ActionBus
import com.evernote.android.arch.appstart.AppStartProcess
import tracking.ActionHandler
import tracking.TrackingAction

class ClipperActionTracker(process: AppStartProcess) : ActionHandler(process) {

    override fun handle(action: ActionBus.Action) {
        when (action) {
            is TrackingAction.Event -> {
                Tracker.trackEvent(action.category(),action.eventAction(),action.label(),action.value(),action.extras())
            }
            is TrackingAction.Reset -> {
                Tracker.reset(null)
            }
        }

    }

}
