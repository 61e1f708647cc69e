package com.obnevio.eldaren.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * The owner that a tag dialog observes the activity's view models through: its lifecycle follows
 * the activity's from [follow] until [end], which the dialog calls when it is dismissed, so its
 * observers go with it.
 */
internal class TagDialogLifecycle(private val activity: AppCompatActivity) : LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    private val activityObserver =
        LifecycleEventObserver { _, event -> registry.handleLifecycleEvent(event) }

    override fun getLifecycle(): Lifecycle = registry

    fun follow() = activity.lifecycle.addObserver(activityObserver)

    fun end() {
        activity.lifecycle.removeObserver(activityObserver)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
