package appinit

import android.app.Application
import app.logging.LogManagerProvider
import component.ComponentRegistry

/** Application-wide setup that runs once from Application.onCreate. */
object AppInitializer {

    /** Installs the app's log trees from the application's component. */
    @JvmStatic
    fun init(application: Application) {
        ComponentRegistry.get(application, LogManagerProvider::class.java).getLogManager().setup()
    }
}
