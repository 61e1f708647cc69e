package com.evernote.android.collect

import android.content.Context
import collect.CollectComponent

/** Holds the collect (clipping) component that the application provides. */
object CollectInitializer {

    @JvmStatic
    var component: CollectComponent? = null
        private set

    /** Creates the component once, from the application when it is a [CollectComponent.Provider]. */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        if (component == null) {
            component = (context.applicationContext as? CollectComponent.Provider)?.createCollectComponent()
        }
    }
}
