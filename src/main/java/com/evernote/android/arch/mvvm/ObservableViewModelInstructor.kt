package com.evernote.android.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable

/**
 * Ties a view model that observes a stream to its owner's lifecycle: the stream is let go when the
 * owner is destroyed.
 */
class ObservableViewModelInstructor(private val viewModel: Disposable) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        viewModel.dispose()
        owner.lifecycle.removeObserver(this)
    }
}
