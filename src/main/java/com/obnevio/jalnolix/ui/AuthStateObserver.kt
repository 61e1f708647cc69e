/*
 * Reacts to a boolean value: true replaces the graph container with a GraphNodeFragment, and false
 * closes the hosting activity.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

internal class AuthStateObserver<T>(private val activity: JalnoLixActivity) : Observer<T> {
    override fun onChanged(t: T) {
        // The cast throws if the observed value is not a Boolean.
        if (t as Boolean) {
            activity.supportFragmentManager.beginTransaction().apply {
                replace(R.id.graph_container, GraphNodeFragment())
                commitAllowingStateLoss()
            }
        } else {
            activity.finish()
        }
    }
}
