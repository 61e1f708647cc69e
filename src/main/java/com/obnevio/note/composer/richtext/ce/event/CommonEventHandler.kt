package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evernote.android.ce.event.CeEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands editor events to the screens that registered for their type. A registration lasts until
 * its owner is destroyed.
 */
object CommonEventHandler : CeEventHandler {

    private val subscriptions = CopyOnWriteArrayList<Subscription<*>>()

    class Subscription<T : CeEvent> internal constructor(private val type: Class<T>) {
        private var handler: ((T) -> Unit)? = null

        /** Sets what runs for each event of the registered type. */
        fun subscribe(handler: (T) -> Unit) {
            this.handler = handler
        }

        internal fun accepts(event: CeEvent) = type.isInstance(event)

        internal fun deliver(event: CeEvent) {
            handler?.invoke(type.cast(event)!!)
        }
    }

    /** Registers [owner] for events of [type] until it is destroyed. */
    fun <T : CeEvent> register(type: Class<T>, owner: LifecycleOwner): Subscription<T> {
        val subscription = Subscription(type)
        subscriptions.add(subscription)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                subscriptions.remove(subscription)
            }
        })
        return subscription
    }

    override fun accepts(ceEvent: CeEvent): Boolean = subscriptions.any { it.accepts(ceEvent) }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        subscriptions.filter { it.accepts(ceEvent) }.forEach { it.deliver(ceEvent) }
    }
}
