package handler

import android.os.Handler
import android.os.Looper

/** One Handler on the main looper. */
object MainHandler {
    @get:JvmName("handlerValue")
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getHandler(): Handler = handler
}
