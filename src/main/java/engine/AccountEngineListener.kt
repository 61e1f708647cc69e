package engine

import placement.Placement
import placement.PlacementOptions

/** A screen that shows the in-app messages of [AccountEngine] at its placements. */
interface AccountEngineListener {
    /** Removes the message shown at [placement]; true if one was removed. */
    fun dismissMessage(placement: Placement): Boolean

    /** Shows message [id] at [placement]; true if it is shown. */
    fun show(placement: Placement, id: String, option: PlacementOptions): Boolean
}
