package app.membership

import membership.MembershipChangeListener

/** Hears changes of the membership types it registered for with [MembershipListenerRegistry]. */
interface MembershipListener : MembershipChangeListener
