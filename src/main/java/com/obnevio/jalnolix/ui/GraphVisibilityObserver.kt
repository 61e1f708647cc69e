/*
 * On each true value, a fragment of type 1 reloads the graph and any other type loads it; false
 * does nothing.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer

internal class GraphVisibilityObserver<T>(private val fragment: GraphNodeFragment) : Observer<Any?> {
    override fun onChanged(isVisible: Any?) {
        // A null value throws on this cast.
        isVisible as Boolean
        if (isVisible) {
            if (fragment.fragmentType == 1) {
                fragment.viewModel.reloadGraph()
            } else {
                fragment.viewModel.loadGraph()
            }
        }
    }
}
