// Stand-in for Anko's Context.runOnUiThread: runs a block on the main thread (at once when already on it).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post { f() }
    }
}
