package com.evernote.location

/**
 * A place on Earth in degrees, with the altitude in meters when known.
 */
data class Position @JvmOverloads constructor(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double? = null
) {
    companion object {
        /** No position: a note without a location holds this. */
        @JvmField
        val EMPTY = Position(0.0, 0.0)
    }
}
