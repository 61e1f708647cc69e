package servicebinding

import android.content.ComponentName
import android.os.IBinder
import app.service.EmptyServiceConnection

/** A service connection that keeps the binder while the service is connected. */
open class ServiceConnectionBase : EmptyServiceConnection() {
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
