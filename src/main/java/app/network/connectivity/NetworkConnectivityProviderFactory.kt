package app.network.connectivity

import android.content.Context
import ip.a_2
import mo.b_2

class NetworkConnectivityProviderFactory(private val contextProvider: a_2<Context>): b_2<ConnectivityStream> {
    override fun get(): ConnectivityStream {
        val context = contextProvider.get()
        return NetworkConnectivityProvider(context)
    }
}
