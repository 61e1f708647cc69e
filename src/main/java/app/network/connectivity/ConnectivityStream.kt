package app.network.connectivity

import vo.t_2

interface ConnectivityStream {
    fun observeConnectivity(): t_2<Boolean>
}
