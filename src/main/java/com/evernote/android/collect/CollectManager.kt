package com.evernote.android.collect

import android.content.Context

/** Collect's per-process entry point; holds its stored settings. */
class CollectManager private constructor(context: Context) {

    private val settings = CollectStorage.create(context)

    fun getSettings(): CollectStorage = settings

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
