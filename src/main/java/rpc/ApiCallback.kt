/*
 * Callbacks for start, stop and active state, plus event recording with varargs targets.
 */
package rpc

interface ApiCallback {

    fun onStart()
    fun onStop()
    fun setActive(active: Boolean)

    fun recordEvent(event: Int, vararg target: Any?)
}
