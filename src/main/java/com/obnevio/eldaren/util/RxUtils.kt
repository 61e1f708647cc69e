package com.obnevio.eldaren.util

import android.app.Activity
import android.util.Log
import logging.Logger2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import n4.bindToLifecycle

object RxUtils {

fun <T : Any> runIo(
    operateBlock: () -> T
): Observable<T> {
    // The block runs on the io scheduler at each subscription and emits once. A thrown exception
    // or a null result (RxJava 2 rejects nulls) reaches onError; doOnError only logs it, so
    // subscribers still need an error handler.
    return Observable.create<T> {
        it.onNext(operateBlock())
        it.onComplete()
    }.subscribeOn(Schedulers.io())
        .doOnError {
            Logger2.log(Log.ERROR, null, it, null)
        }
}

fun <T : Any> runIoBoundToActivity(
    activity: Activity,
    operateBlock: () -> T
): Observable<T> {
    return Observable.create<T> {
        it.onNext(operateBlock())
        it.onComplete()
    }.compose(activity.bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .doOnError {
            Logger2.log(Log.ERROR, null, it, null)
        }
}

fun <T : Any> runMain(
    operateBlock: () -> T
): Observable<T> {
    // The work runs on io, and the value or error is delivered on the Android main thread.
    return Observable.create<T> {
        it.onNext(operateBlock())
        it.onComplete()
    }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            Logger2.log(Log.ERROR, null, it, null)
        }
}

fun <T : Any> runMainBoundToActivity(
    activity: Activity,
    operateBlock: () -> T
): Observable<T> {
    return Observable.create<T> {
        it.onNext(operateBlock())
        it.onComplete()
    }.compose(activity.bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            Logger2.log(Log.ERROR, null, it, null)
        }
}

// The four below keep the callers' names: fromAction runs the block on io like runIo;
// fromCallable, createObservable and observe deliver the block's value on the main thread like
// runMain (a read content is set on a row's text; the saved clip's handler shows a toast and
// closes its screen).
fun <T : Any> fromCallable(operateBlock: () -> T): Observable<T> = runMain(operateBlock)

fun fromAction(operateBlock: () -> Unit): Observable<Unit> = runIo(operateBlock)

fun <T : Any> createObservable(operateBlock: () -> T): Observable<T> = runMain(operateBlock)

fun <T : Any> observe(operateBlock: () -> T): Observable<T> = runMain(operateBlock)
}
