/*
 * Handles a participation response: when the result carries data, it marks the test as tracked and
 * then stores that data under the test guid.
 */
package abtest

import com.obnevio.eldaren.abtest.ExperimentParam
import com.obnevio.eldaren.abtest.ExperimentResult
import logging.Logger2
import io.reactivex.functions.Consumer

internal class FetchExperimentConsumer(
    param: ExperimentParam,
    ua: String,
    auth: String,
    private val testGuid: String
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val result = t as ExperimentResult?

        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "abtest fetchExperiment: ${result?.toString()}")
        }
        // A null result or null data stores nothing, leaving any earlier experiment entry in
        // place.
        result?.getData()?.let {
            AbTestManager.trackExperiment(it)
            AbTestManager.storeExperimentData(it, testGuid)
        }
    }
}
