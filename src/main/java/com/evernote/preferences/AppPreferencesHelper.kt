package com.evernote.preferences

/**
 * The preferences helper the app uses.
 */
class AppPreferencesHelper : PreferencesHelper() {

    companion object {
        @JvmField
        val DEFAULT = AppPreferencesHelper()
    }
}
