/*
 * Receives player events as an integer code with optional payload data.
 */
package app.player

interface PlayerEventListener {
    fun onEvent(code: Int, data: Any?)
}
