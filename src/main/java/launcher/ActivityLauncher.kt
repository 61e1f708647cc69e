package launcher

import android.content.Context

/** Starts screens of the app for its parts (the card scanner); the Application provides the app's one. */
interface ActivityLauncher {

    /** Implemented by the Application. */
    interface Provider {
        fun createActivityLauncher(): ActivityLauncher
    }

    companion object {
        /** The launcher that the application of [context] provides. */
        fun from(context: Context): ActivityLauncher =
            (context.applicationContext as Provider).createActivityLauncher()
    }

    object Factory {
        @JvmStatic
        fun create(context: Context): ActivityLauncher = from(context)
    }
}
