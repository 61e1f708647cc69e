/*
 * Maps the suggest screen's load state onto its loading, error and empty views, showing the one
 * that matches and hiding the others; a state matching none of the three hides all of them.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.eldaren.databinding.LibraryFragmentSuggestBinding
import com.obnevio.library.viewmodel.LoadState

internal class SuggestLoadingObserver<T>(
        private val fragment: SuggestLibraryFragment,
        private val binding: LibraryFragmentSuggestBinding
) : Observer<LoadState> {
    override fun onChanged(state: LoadState?) {
        // A null state throws NullPointerException.
        state!!
        // 与目标状态相同时显示，否则隐藏
        val visibilityFor = { current: LoadState, target: LoadState ->
            if (current == target) View.VISIBLE else View.GONE
        }
        // For ERROR, only errorLayout becomes VISIBLE; the other two become GONE and take no
        // layout space.
        binding.loadingProgress.visibility = visibilityFor(state, LoadState.LOADING)
        binding.errorLayout.visibility = visibilityFor(state, LoadState.ERROR)
        binding.emptyLayout.visibility = visibilityFor(state, LoadState.EMPTY)

    }
}
