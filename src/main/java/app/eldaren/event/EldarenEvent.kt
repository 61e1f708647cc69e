/*
 * Open base class for events; its companion lists the registered event classes.
 */
package app.eldaren.event

open class EldarenEvent {

    companion object {
        internal val subClasses = getMessageIds().keys
    }
}
