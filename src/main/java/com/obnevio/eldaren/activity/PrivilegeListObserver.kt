/*
 * Forwards every new list of membership features to the payment activity's privilege list adapter.
 */
package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.membership.common.MembershipFeature

internal class PrivilegeListObserver(
    private val activity: KPaymentActivity
) : Observer<List<MembershipFeature>> {

    override fun onChanged(privileges: List<MembershipFeature>) {
        // Nothing happens until the adapter exists.
        activity.privilegeListAdapter?.setPrivileges(privileges)
    }

}
