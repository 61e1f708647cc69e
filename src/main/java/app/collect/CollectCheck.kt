package app.collect

import release.ReleaseType
import java.util.concurrent.TimeUnit

/**
 * check if the collect is available or not
 */
interface CollectCheck {

    /**
     * check collect availablity, if this function returns a null value that mean Collect is available
     */
    fun check(): CollectStatus?

    companion object {
        // One day in milliseconds. Account age and block expiry are both measured in multiples of
        // it.
        val intervalMillis: Long = TimeUnit.DAYS.toMillis(1)

        /**
         * Without an enabled test group, Collect is only available if the app is built
         * with one of these release types
         */
        val releaseTypes = arrayOf(ReleaseType.DEV, ReleaseType.CI, ReleaseType.BETA)
    }
}
