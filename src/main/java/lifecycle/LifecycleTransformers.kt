/*
 * Ends RxJava streams of all four kinds when a LifecycleOwner is destroyed. LifecycleTransformers
 * turns the owner's Lifecycle into a "destroyed" Observable that is subscribed on the main thread.
 * LifecycleTransformer then adapts that one signal to each stream type. All three factory methods
 * build the same transformer.
 */
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Ends a stream when its owner (an activity or fragment) is destroyed: an Observable or Maybe
 * completes, a Single fails with a CancellationException, a Completable completes.
 */
class LifecycleTransformer<T> internal constructor(private val end: Observable<Any>) :
    ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(end)

    /**
     * firstOrError turns the destroy emission into a Single that Single.takeUntil can wait on.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> = upstream.takeUntil(end.firstOrError())

    /**
     * firstElement gives the Maybe that Maybe.takeUntil waits on; the Maybe completes when it
     * fires.
     */
    override fun apply(upstream: Maybe<T>): MaybeSource<T> = upstream.takeUntil(end.firstElement())

    /**
     * The first source to finish wins and the other is disposed. ignoreElement turns the destroy
     * emission into a completion, so destruction completes the stream.
     */
    override fun apply(upstream: Completable): CompletableSource =
        Completable.ambArray(upstream, end.firstElement().ignoreElement())
}

object LifecycleTransformers {

    @JvmStatic
    fun <T> bindToActivity(owner: LifecycleOwner): LifecycleTransformer<T> = bindLifecycle(owner)

    @JvmStatic
    fun <T> bindTo(owner: LifecycleOwner): LifecycleTransformer<T> = bindLifecycle(owner)

    @JvmStatic
    fun <T> bindLifecycle(owner: LifecycleOwner): LifecycleTransformer<T> = LifecycleTransformer(destroyed(owner))

    /** Emits once when [owner] is destroyed (at once if it already is). */
    private fun destroyed(owner: LifecycleOwner): Observable<Any> = Observable.create<Any> { emitter ->
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // An observer added to a destroyed lifecycle would never see ON_DESTROY, so emit at
            // once.
            emitter.onNext(owner)
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(owner)
        }
        // Lifecycle observers must be added on the main thread, hence subscribeOn(mainThread)
        // below.
        owner.lifecycle.addObserver(observer)
        emitter.setCancellable {
            // Disposal may happen on any thread, so the removal is posted to the main thread.
            AndroidSchedulers.mainThread().scheduleDirect { owner.lifecycle.removeObserver(observer) }
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
