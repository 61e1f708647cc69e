package servicebinding

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/** A service connection that keeps the binder while the service is connected. */
open class ServiceConnectionBase : ServiceConnection {
    var binder: IBinder? = null
        private set

    val isConnected: Boolean
        get() = binder != null

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        binder = service
    }

    override fun onServiceDisconnected(name: ComponentName) {
        binder = null
    }
}
