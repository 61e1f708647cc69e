/*
 * Reports network availability as an Observable<Boolean>. It first emits the result of a one-off
 * check of the active network, then true or false from default-network callbacks. Repeated equal
 * values are dropped. Each subscription registers its own callback and unregisters it on dispose.
 * Only the application context is held.
 */
package app.network.connectivity

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import io.reactivex.internal.operators.observable.ObservableFromCallable
import io.reactivex.internal.operators.observable.ObservableCreate
import java.util.concurrent.Callable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Cancellable

/**
 * registerDefaultNetworkCallback needs API 24, and this annotation does not guard the call at
 * runtime.
 */
@TargetApi(Build.VERSION_CODES.N)
class NetworkConnectivityProvider(context: Context): ConnectivityStream {
    private val appContext = context.applicationContext

    override fun observeConnectivity(): Observable<Boolean> {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Both sources are lazy: no callback is registered and no check runs until someone
        // subscribes.
        val callbackFlowable = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(NetworkCallbackSource(connectivityManager)))
        val initialStateFlowable = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableFromCallable(ActiveNetworkCheck(connectivityManager)))

        // The initial check is emitted first. If a callback then reports the same value, for
        // example true followed by onAvailable true, distinctUntilChanged drops the repeat.
        return callbackFlowable
                .startWith(initialStateFlowable)
                .distinctUntilChanged()
    }

    private class NetworkCallbackSource(val manager: ConnectivityManager): ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            NetworkCallbackListener(emitter).also { callback ->
                emitter.setCancellable(object : Cancellable {
                    override fun cancel() {
                        manager.unregisterNetworkCallback(callback)
                    }
                })
                manager.registerDefaultNetworkCallback(callback)
            }
        }

        private class NetworkCallbackListener(val emitter: ObservableEmitter<Boolean>) : ConnectivityManager.NetworkCallback() {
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
            // A null activeNetworkInfo, meaning there is no active network, counts as
            // disconnected.
            return manager.activeNetworkInfo?.isConnected ?: false
        }
    }
}
