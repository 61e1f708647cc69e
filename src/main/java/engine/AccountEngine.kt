package engine

import android.app.Activity
import android.util.Log
import logging.Logger2
import placement.Placement
import placement.PlacementOptions

/**
 * The in-app message engine of the account: screens register as listeners, ask for placements,
 * and report back what they showed. Messages waiting for a placement are handed to the listeners
 * when that placement is requested.
 */
class AccountEngine private constructor() {

    private val listeners = LinkedHashMap<String, AccountEngineListener>()
    private val pending = LinkedHashMap<Placement, String>()
    private val showing = HashSet<Placement>()

    @Volatile
    private var started = false

    @Synchronized
    fun start(activity: Activity) {
        if (started) return
        started = true
        Logger2.log(Log.DEBUG, null, null, "AccountEngine started from ${activity.javaClass.simpleName}")
    }

    @Synchronized
    fun shutdown() {
        started = false
        listeners.clear()
        pending.clear()
        showing.clear()
    }

    /** Forgets what is shown: the screen that showed it is gone. */
    @Synchronized
    fun release() {
        showing.clear()
    }

    @Synchronized
    fun registerListener(name: String, listener: AccountEngineListener) {
        listeners[name] = listener
    }

    @Synchronized
    fun unregisterListener(name: String) {
        listeners.remove(name)
    }

    /** Offers each waiting message of [placements] to the listeners until one shows it. */
    fun requestPlacements(placements: Set<Placement>, activity: Activity) {
        if (!started || activity.isFinishing) return
        for (placement in placements) {
            val id = synchronized(this) { pending[placement] } ?: continue
            val targets = synchronized(this) { ArrayList(listeners.values) }
            for (listener in targets) {
                if (listener.show(placement, id, PlacementOptions())) break
            }
        }
    }

    @Synchronized
    fun onPlacementShown(placement: Placement) {
        showing.add(placement)
        pending.remove(placement)
    }

    @Synchronized
    fun onPlacementNotShown(placement: Placement) {
        showing.remove(placement)
    }

    @Synchronized
    fun isShowing(placement: Placement): Boolean = placement in showing

    @Synchronized
    fun hasMessage(placement: Placement): Boolean = pending.containsKey(placement)

    /** The URL a message at [placement] opens; messages carry plain URLs. */
    fun processUrl(placement: Placement, url: String?): String? = url

    /** Asks the listeners to remove the message shown at [placement]. */
    fun dismissMessage(placement: Placement) {
        val targets = synchronized(this) {
            showing.remove(placement)
            pending.remove(placement)
            ArrayList(listeners.values)
        }
        for (listener in targets) {
            if (listener.dismissMessage(placement)) break
        }
    }

    fun reportError(e: Exception, placement: Placement) {
        Logger2.log(Log.ERROR, null, e, "AccountEngine error at placement $placement")
    }

    companion object {
        private val INSTANCE by lazy { AccountEngine() }

        @JvmStatic
        fun getInstance(): AccountEngine = INSTANCE
    }
}
