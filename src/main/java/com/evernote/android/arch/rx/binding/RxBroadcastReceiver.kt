/*
 * Wraps a broadcast receiver in an RxJava Observable. Each subscription registers its own receiver
 * on the application context with the given filter and emits every received Intent. Disposing the
 * subscription unregisters that receiver.
 */
package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable

/** A simple utils for encapsulate BroadcastReceiver to Rx Observable.*/
object RxBroadcastReceiver {
    fun create(context: Context, intentFilter: IntentFilter): Observable<Intent> {
        // Register and unregister both use the application context, so they target the same
        // context whatever Context the caller passes.
        val applicationContext = context.applicationContext
        return Observable.create { emitter ->
            val broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    emitter.onNext(intent)
                }
            }
            // The cancellable is installed before registering, so disposal always unregisters the
            // receiver this subscription created.
            emitter.setCancellable {
                applicationContext.unregisterReceiver(broadcastReceiver)
            }
            applicationContext.registerReceiver(broadcastReceiver, intentFilter)
        }
    }
}
