/*
 * Logs a failed participation request and drops it; nothing is stored, so the test is retried on
 * the next fetchAllTests.
 */
package abtest

import logging.Logger2
import io.reactivex.functions.Consumer

internal object FetchErrorConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        val e = t as Throwable
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "abtest fetchExperiment failed: $e")
        }
    }
}
