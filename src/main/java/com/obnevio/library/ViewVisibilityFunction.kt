package com.obnevio.library

import android.view.View
import com.obnevio.library.viewmodel.LoadState2

/**
 * Compares by identity, so only the same instance gives VISIBLE. Anything else gives GONE.
 */
private object ViewVisibilityFunction : (LoadState2, LoadState2) -> Int {
    override fun invoke(current: LoadState2, target: LoadState2): Int =
            if (current === target) View.VISIBLE else View.GONE
}
