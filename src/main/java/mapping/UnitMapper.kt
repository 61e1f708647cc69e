package mapping

import functions.SessionMapper

/**
 * Discards its input; apply returns Unit whatever value it receives.
 */
object UnitMapper : SessionMapper<Any, Unit> {
    override fun apply(t: Any) {
        // Maps every value to Unit
    }
}
