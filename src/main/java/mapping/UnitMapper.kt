package mapping

import io.reactivex.functions.Function

/**
 * Discards its input; apply returns Unit whatever value it receives.
 */
object UnitMapper : Function<Any, Unit> {
    override fun apply(t: Any) {
        // Maps every value to Unit
    }
}
