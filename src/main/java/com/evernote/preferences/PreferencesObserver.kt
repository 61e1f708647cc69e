/*
 * Turns SharedPreferences change callbacks into an Observable of ChangeEvent. Each subscription
 * registers its own listener, emits one event per non-null changed key, and unregisters that
 * listener when disposed.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposables

class PreferencesObserver(private val preferences: SharedPreferences) {
    fun observeChanges(): Observable<ChangeEvent> {
        return Observable.create(ObservableOnSubscribe<ChangeEvent> { emitter ->
            val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                if (key != null) {
                    emitter.onNext(ChangeEvent(preferences, key))
                }
            }
            preferences.registerOnSharedPreferenceChangeListener(changeListener)
            // Disposing the subscription unregisters the listener, so the preferences stop calling
            // this emitter.
            emitter.setDisposable(Disposables.fromRunnable(Runnable {
                preferences.unregisterOnSharedPreferenceChangeListener(changeListener)
            }))
        })
    }

    data class ChangeEvent(val preferences: SharedPreferences, val key: String)
}
