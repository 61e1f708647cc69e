package app.nodegraph

/**
 * Base class for NodeGraph events/messages. Subclasses are registered in [messageIds]
 * and created by reflection in [NodeGraphParser].
 */
open class NodeGraphEvent {

    companion object {
        /**
         * Every registered event class, taken from the keys of messageIds.
         */
        internal val subClasses: Set<Class<out NodeGraphEvent>> = messageIds.keys
    }
}
