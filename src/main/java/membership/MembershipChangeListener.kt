package membership

import com.obnevio.membership.model.Membership

/** Hears changes of the user's memberships it registered for with [MembershipNotifier]. */
interface MembershipChangeListener {
    fun onMembershipChanged(membership: Membership) {}
}
