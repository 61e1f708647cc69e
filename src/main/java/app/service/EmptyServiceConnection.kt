/*
 * Gives each connection callback an empty body, so subclasses override only the callbacks they
 * need and silently ignore the rest.
 */
package app.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

open class EmptyServiceConnection : ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {}
    override fun onBindingDied(name: ComponentName) {}
    override fun onNullBinding(name: ComponentName) {}
    override fun onServiceConnected(name: ComponentName, service: IBinder) {}
}
