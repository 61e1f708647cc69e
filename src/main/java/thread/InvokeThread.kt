/*
 * A Thread that runs the given lambda; its internal constructor limits creation to this module.
 */
package thread

class InvokeThread internal constructor(
    private val action: () -> Unit
) : Thread() {

    override fun run() {
        action.invoke()
    }
}
