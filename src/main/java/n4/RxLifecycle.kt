/*
 * Ends a caller's stream when an activity is destroyed. Each subscription registers an
 * application-wide lifecycle callback, which emits once this activity is destroyed. takeUntil then
 * completes the stream, disposes its upstream, and disposes the signal, which unregisters the
 * callback.
 */
package n4

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/** Ends the stream (completes it and disposes the upstream) when this activity is destroyed. */
fun <T> Activity.bindToLifecycle(): ObservableTransformer<T, T> {
    val activity = this
    val destroyed = Observable.create<Any> { emitter ->
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                // Every activity's destruction reaches this callback, so the identity check keeps
                // other activities from ending the stream.
                if (a === activity) emitter.onNext(a)
            }
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        }
        activity.application.registerActivityLifecycleCallbacks(callbacks)
        // Runs on disposal, so the application stops holding the callback and, through it, the
        // activity.
        emitter.setCancellable { activity.application.unregisterActivityLifecycleCallbacks(callbacks) }
    }
    return ObservableTransformer { upstream -> upstream.takeUntil(destroyed) }
}
