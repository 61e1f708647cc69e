/*
 * Maps two load states to VISIBLE when they are the same instance, and otherwise to GONE.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.viewmodel.LoadState

private object ViewVisibilityFunction : (LoadState, LoadState) -> Int {
    override fun invoke(current: LoadState, target: LoadState): Int =
            if (current === target) View.VISIBLE else View.GONE
}
