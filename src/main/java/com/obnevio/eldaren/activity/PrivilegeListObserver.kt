package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer

internal class PrivilegeListObserver(
    private val activity: KPaymentActivity
) : Observer<List<PrivilegeValue?>?> {

    override fun onChanged(privileges: List<PrivilegeValue?>?) {
        // Nothing happens until the adapter exists. A null list is passed through as is.
        activity.privilegeListAdapter?.changePrivileges(privileges)
    }

}
