package common

/** Gate for collection actions started by a tap. */
object KollectorFeatures {

    /** True while a repeated tap comes within the guard window of the previous accepted one. */
    @JvmStatic
    fun isDisabled(): Boolean = feature.KollectorFeatures.isOperationBlocked()
}
