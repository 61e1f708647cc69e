/*
 * Reports whether the active network has validated connectivity, finding the application through
 * reflection on platform classes. If no application is found, the answer is true; with no active
 * network or no capabilities, it is false.
 */
package com.evernote.cache.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtil {

    /**
     * PUBLICATION lets racing threads each run the finder and keeps the first result. A null
     * result is kept too, so the lookup runs no more than once.
     */
    @Suppress("ObjectPropertyName")
    private val applicationHolder =
        lazy(LazyThreadSafetyMode.PUBLICATION, CurrentApplicationFinder)

    fun isOnline(): Boolean =
        applicationHolder.value?.run {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork
            )
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
        } ?: true

    private object CurrentApplicationFinder : () -> Application? {
        override fun invoke(): Application? {
            // Any exception from the lookup becomes null; the second class is asked only when the
            // first returns null.
            return runCatching {
                value(
                    clazz = "android.app.ActivityThread",
                    method = "currentApplication"
                ) ?: value(clazz = "android.app.AppGlobals", method = "getInitialApplication")
            }.getOrNull()
        }

        private fun value(clazz: String, method: String): Application? {
            val declaredMethod = Class.forName(clazz).getDeclaredMethod(method)
            declaredMethod.isAccessible = true
            return declaredMethod.invoke(null) as? Application
        }
    }
}
