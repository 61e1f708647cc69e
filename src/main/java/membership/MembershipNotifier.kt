package membership

import com.obnevio.membership.model.Membership
import com.obnevio.membership.model.MembershipType
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the listeners of each membership type and tells them when that membership changes. */
class MembershipNotifier private constructor() {
    private val listeners = CopyOnWriteArrayList<Pair<MembershipType, MembershipChangeListener>>()

    fun register(type: MembershipType, listener: MembershipChangeListener) {
        listeners.add(type to listener)
    }

    fun unregister(listener: MembershipChangeListener) {
        listeners.removeAll { it.second === listener }
    }

    /** Tells the listeners of [membership]'s type about it. */
    fun notifyChanged(membership: Membership) {
        listeners.filter { it.first == membership.membershipType }.forEach { it.second.onMembershipChanged(membership) }
    }

    companion object {
        private val INSTANCE by lazy { MembershipNotifier() }

        @JvmStatic
        fun getInstance(): MembershipNotifier = INSTANCE
    }
}
