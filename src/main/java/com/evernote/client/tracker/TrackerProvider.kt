package com.evernote.client.tracker

/**
 * The analytics tracker as a component: each call goes to [Tracker].
 */
open class TrackerProvider {

    open fun trackEvent(category: String?, action: String?, label: String?) = Tracker.trackEvent(category, action, label)

    open fun recordEvent(category: String?, action: String?, label: String?) = Tracker.trackEvent(category, action, label)

    open fun track(category: String?, action: String?, label: String?) = Tracker.trackEvent(category, action, label)
}
