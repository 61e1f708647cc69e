/*
 * Int-valued preference LiveData that reads its key with getInt and falls back to the default when
 * the key is absent.
 */
package com.obnevio.eldaren.util

import android.content.SharedPreferences

class SharedPreferenceIntLiveData(sharedPrefs: SharedPreferences, key: String, defaultValue: Int) : SharedPreferenceLiveData<Int>(sharedPrefs, key, defaultValue) {


    override fun readValue(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

}
