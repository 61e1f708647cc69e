package com.obnevio.eldaren.viewmodel

/**
 * State of a page load posted by a view model: the loaded value, a failure, or still loading.
 */
sealed class LoadState {
    class Success<T>(val any: T) : LoadState()

    class Error(val error: Throwable? = null) : LoadState()

    object Loading : LoadState()
}
