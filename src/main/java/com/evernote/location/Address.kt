package com.evernote.location

/**
 * Where a note was made, as a postal place: city, state and country.
 */
data class Address(
    val city: String?,
    val state: String?,
    val country: String?
) {
    companion object {
        /** No address: a note without one holds this. */
        @JvmField
        val EMPTY = Address(null, null, null)
    }
}
