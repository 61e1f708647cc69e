package com.evernote.preferences

import com.evernote.Pref

/**
 * Switches of the test settings screen, kept in the test preferences (debug only).
 */
class TestPreferences {

    /** Offers collect whatever the release type. */
    val collectDisableReleaseTypeCheck: Pref.BooleanPref = Pref.Test.COLLECT_DISABLE_RELEASE_TYPE_CHECK

    /** Shortens collect's onboarding delay to 1 ms. */
    val collectShortOnboardingDelay: Pref.BooleanPref = Pref.Test.COLLECT_SHORT_ONBOARDING_DELAY
}
