package network

import android.content.Context
import android.net.ConnectivityManager
import com.evernote.Evernote

/** Keeps whether a network is connected; refresh() reads it again (the app does so when launched). */
class ConnectivityMonitor private constructor() {

    @Volatile
    private var connected = false

    fun refresh() {
        val cm = Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connected = cm?.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private val INSTANCE = ConnectivityMonitor()

        @JvmStatic
        fun getInstance(): ConnectivityMonitor = INSTANCE
    }
}
