package action

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries actions to the handlers registered on it; [post] hands each action to every handler, in the order they
 * registered.
 */
object ActionBus {

    /** Something that happened, for the handlers to act on. */
    interface Action

    /** Takes the actions posted on the bus. */
    interface Handler {
        fun handle(action: Action)
    }

    private val handlers = CopyOnWriteArrayList<Handler>()

    @JvmStatic
    fun register(handler: Handler) {
        handlers.addIfAbsent(handler)
    }

    @JvmStatic
    fun unregister(handler: Handler) {
        handlers.remove(handler)
    }

    @JvmStatic
    fun post(action: Action) {
        for (handler in handlers) {
            handler.handle(action)
        }
    }
}
