/*
 * LiveData that mirrors one preference key. It loads the current value when it gains an active
 * observer and follows changes to that key only while active. Subclasses supply the typed read.
 */
package com.obnevio.eldaren.util

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

abstract class SharedPreferenceLiveData<T>(val prefs: SharedPreferences, val key: String, val defaultValue: T) : LiveData<T>() {

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, s ->
        if (s == key) {
            this.postValue(readValue(s, defaultValue))
        }
    }

    abstract fun readValue(key: String, defaultValue: T): T

    override fun onActive() {
        super.onActive()
        value = readValue(key, defaultValue)
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }

}
