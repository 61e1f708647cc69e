/*
 * Declares a member-less interface over two unconstrained type parameters.
 */
package app.pair

interface PairMarker<First, Second>
