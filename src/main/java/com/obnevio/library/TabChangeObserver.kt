/*
 * Switches the container's visible child fragment when the observed current tab changes, logging
 * each change first.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import logging.Logger2

internal class TabChangeObserver<T>(
        private val fragment: LibraryContainerFragment
) : Observer<Int> {
    override fun onChanged(tab: Int?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "currentTab changed : $tab ")
        }
        // 1 shows myLibraryFragment, 2 shows suggestLibraryFragment; null or any other value
        // leaves the view unchanged.
        when (tab) {
            1 -> fragment.showFragment(fragment.myLibraryFragment)
            2 -> fragment.showFragment(fragment.suggestLibraryFragment)
        }
    }
}
