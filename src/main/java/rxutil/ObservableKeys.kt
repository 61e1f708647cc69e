package rxutil

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/** Transformers that keep work by key and bind it to an activity's life. */
object ObservableKeys {

    /**
     * Keeps the work in ObservableCache under [key]. With [clearWhenFinished], the entry is dropped once
     * [activity] is destroyed for good (finishing), so the next launch starts the work again.
     */
    @JvmStatic
    fun cacheAs(key: String, activity: FragmentActivity, clearWhenFinished: Boolean): CompletableTransformer =
        CompletableTransformer { upstream ->
            val cached = upstream.cache()
            ObservableCache.put(key, cached)
            if (clearWhenFinished) {
                activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY && activity.isFinishing) ObservableCache.remove(key)
                })
            }
            cached
        }

    /** Drops the subscription when [activity] is destroyed, without completing downstream. */
    @JvmStatic
    fun forActivity(activity: FragmentActivity): CompletableTransformer = CompletableTransformer { upstream ->
        Completable.create { emitter ->
            val subscription = upstream.subscribe({ emitter.onComplete() }, { emitter.tryOnError(it) })
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) subscription.dispose()
            }
            AndroidSchedulers.mainThread().scheduleDirect { activity.lifecycle.addObserver(observer) }
            emitter.setCancellable {
                subscription.dispose()
                AndroidSchedulers.mainThread().scheduleDirect { activity.lifecycle.removeObserver(observer) }
            }
        }
    }
}
