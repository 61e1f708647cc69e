/*
 * A Dagger factory that builds a new NetworkConnectivityProvider from the provided Context on
 * every get() call.
 */
package app.network.connectivity

import android.content.Context
import javax.inject.Provider
import dagger.internal.Factory

class NetworkConnectivityProviderFactory(private val contextProvider: Provider<Context>): Factory<ConnectivityStream> {
    override fun get(): ConnectivityStream {
        val context = contextProvider.get()
        return NetworkConnectivityProvider(context)
    }
}
