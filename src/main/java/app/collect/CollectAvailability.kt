/*
 * Decides whether the Collect feature may be offered, returning null when it is and otherwise a
 * CollectStatus naming the first gate that failed. check() tests, in order, a sync-ready account,
 * then the test group or release type, then the account's age, then a stored block. Its only side
 * effect is lifting an expired block through collectStorage.unblock().
 */
package app.collect

import clock.Clock
import com.evernote.android.collect.CollectStorage
import com.evernote.client.AccountManager
import com.evernote.client.gtm.TestGroupProvider
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.preferences.TestPreferences
import logging.Logger2 as Logger
import release.ReleaseType

class CollectAvailability(
        private val accountManager: AccountManager,
        private val testGroupProvider: TestGroupProvider,
        private val clock: Clock,
        private val collectStorage: CollectStorage,
        private val testPref: TestPreferences,
        private val releaseType: ReleaseType
) : CollectCheck {

    override fun check(): CollectStatus? {
        // Only accounts ready to sync count, and the first one's creation time is the account age
        // used below.
        val accounts = accountManager
                .accounts
                .filter { it.isReadyToSync() }

        val joinAccountMillis =  accounts
                .map { it.info().accountCreationTime }
                .firstOrNull()

        if (accounts.isEmpty() || joinAccountMillis == null) {
            if (Logger.INSTANCE.isLoggable(3, null)) {
                Logger.INSTANCE.log(3, null, null, "Collect available false, account is null")
            }

            return CollectStatus.NO_ACCOUNT
        }

        @Suppress("UNCHECKED_CAST")
        val collectTest = testGroupProvider.currentGroup() as CollectTest.Group

        // An enabled test group always passes. Otherwise a DEV, CI or BETA build passes, unless
        // collectDisableReleaseTypeCheck is set, which makes every build without the group fail.
        if (!collectTest.isCollectEnabled() &&
                (testPref.collectDisableReleaseTypeCheck.value() || releaseType !in CollectCheck.releaseTypes)) {
            if (Logger.INSTANCE.isLoggable(3, null)) {
                Logger.INSTANCE.log(3, null, null, "Collect available false, test group $collectTest")
            }

            return CollectStatus.WRONG_TEST_GROUP
        }

        // do not show collect to a user less than an day old
        val interval = if (testPref.collectShortOnboardingDelay.value()) 1L else CollectCheck.intervalMillis

        // Gives ACCOUNT_TOO_NEW until clock.hasElapsed reports that the interval has passed since
        // creation: one day normally, or one millisecond with the short-delay pref.
        val isNewAccount = clock.hasElapsed(interval, joinAccountMillis)

        if (!isNewAccount) {
            if (Logger.INSTANCE.isLoggable(3, null)) {
                Logger.INSTANCE.log(3, null, null, "Collect available false, account is too new ${clock.currentTimeMillis()}, account created $joinAccountMillis")
            }

            return CollectStatus.ACCOUNT_TOO_NEW
        }

        // collect stays blocked until three intervals have passed since it was blocked
        if (collectStorage.isBlocked()) {
            // With a one-day interval a block lasts three days from blockedSince, and while the
            // short-delay pref is on a block is never lifted here.
            if (!clock.hasElapsed(interval * 3, collectStorage.blockedSince()) || testPref.collectShortOnboardingDelay.value()) {
                if (Logger.INSTANCE.isLoggable(3, null)) {
                    Logger.INSTANCE.log(3, null, null, "Collect available false, collect is blocked since ${collectStorage.blockedSince()}, current time ${clock.currentTimeMillis()}")
                }

                return CollectStatus.BLOCKED
            }

            // Clears the expired block, then falls through so check() returns null.
            collectStorage.unblock()

            if (Logger.INSTANCE.isLoggable(3, null)) {
                Logger.INSTANCE.log(3, null, null, "Collect available true, collect unblocked")
            }
        }

        return null
    }
}
