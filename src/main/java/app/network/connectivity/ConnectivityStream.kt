/*
 * The contract for an Observable that emits connectivity as true or false.
 */
package app.network.connectivity

import io.reactivex.Observable

interface ConnectivityStream {
    fun observeConnectivity(): Observable<Boolean>
}
