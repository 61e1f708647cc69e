/*
 * On a true value, stores a per-account-type flag that the user authorized the graph, then shows
 * GraphProcessingFragment in the graph container; a false value does nothing.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.utils.PrefUtil

internal class AuthorizedStateObserver<T>(private val activity: JalnoLixActivity) : Observer<T> {
    override fun onChanged(t: T) {
        if (t as Boolean) {
            // The key is prefixed with the account type, so each account type keeps its own flag.
            PrefUtil.putBoolean(Evernote.getEvernoteApplicationContext(), ServiceLocator.accountManager().account.info().accountType.toString() + "_graph_is_user_authorized_key", true)
            activity.supportFragmentManager.beginTransaction().apply {
                replace(R.id.graph_container, GraphProcessingFragment.newInstance())
                commitAllowingStateLoss()
            }
        }
    }
}
