package com.evernote.ui

/**
 * Implemented by components that bind to a SplitTestPreferenceActivity.
 */
interface SplitTestPreferenceBinder {
    fun bindActivity(activity: SplitTestPreferenceActivity)
}
