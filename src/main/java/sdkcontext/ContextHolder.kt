package sdkcontext

import android.content.Context

/** Holds the application context for the SDK. */
class ContextHolder(context: Context) {
    val context: Context = context.applicationContext ?: context
}
