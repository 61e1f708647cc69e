package app.network.connectivity

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import io.reactivex.internal.operators.observable.d0_2
import io.reactivex.internal.operators.observable.i_2
import java.util.concurrent.Callable
import vo.t_2
import vo.u_2
import vo.v_2
import zo.e_2

@TargetApi(Build.VERSION_CODES.N)
class NetworkConnectivityProvider(context: Context): ConnectivityStream {
    private val appContext = context.applicationContext

    override fun observeConnectivity(): t_2<Boolean> {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val callbackFlowable = fp.a_2.k(i_2(NetworkCallbackSource(connectivityManager)))
        val initialStateFlowable = fp.a_2.k(d0_2(ActiveNetworkCheck(connectivityManager)))

        return callbackFlowable
                .u0(initialStateFlowable)
                .z()
    }

    private class NetworkCallbackSource(val manager: ConnectivityManager): v_2<Boolean> {
        override fun subscribe(emitter: u_2<Boolean>) {
            NetworkCallbackListener(emitter).also { callback ->
                emitter.setCancellable(object : e_2 {
                    override fun cancel() {
                        manager.unregisterNetworkCallback(callback)
                    }
                })
                manager.registerDefaultNetworkCallback(callback)
            }
        }

        private class NetworkCallbackListener(val emitter: u_2<Boolean>) : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                emitter.onNext(true)
            }

            override fun onLost(network: Network) {
                emitter.onNext(false)
            }
        }
    }

    private class ActiveNetworkCheck(val manager: ConnectivityManager) : Callable<Boolean> {
        override fun call(): Boolean {
            return manager.activeNetworkInfo?.isConnected ?: false
        }
    }
}
