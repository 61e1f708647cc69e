package com.evernote.android.collect

import analytics.CollectEvent
import android.content.Context
import com.evernote.client.tracker.Tracker
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import state.CollectState

/** Collect's per-process entry point; holds its stored settings. */
class CollectManager private constructor(context: Context) {

    private val settings = CollectStorage.create(context)

    fun getSettings(): CollectStorage = settings

    private var state = CollectState()

    private val events = PublishSubject.create<CollectState>().toSerialized()

    fun getState(): CollectState = state

    /** Each state Collect moves to, as it moves there. */
    fun getEvents(): Observable<CollectState> = events

    fun setState(newState: CollectState) {
        state = newState
        events.onNext(newState)
    }

    /** Sends the event to the tracker under the "collect" category. */
    fun track(event: CollectEvent) {
        Tracker.trackEvent("collect", event.action, event.label)
    }

    companion object {
        @Volatile
        private var instance: CollectManager? = null

        @JvmStatic
        fun getInstance(context: Context): CollectManager {
            return instance ?: synchronized(this) {
                instance ?: CollectManager(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}
