/*
 * Turns a click into a simulated delete key press.
 */
package com.obnevio.supernote.views

import android.app.Instrumentation
import android.view.KeyEvent
import android.view.View
import org.jetbrains.anko.doAsync

class DeleteClickListener(private val panel: InsertLatexDialog): View.OnClickListener {

  override fun onClick(v: View) {
    // Synchronous key injection blocks until the event is handled, so it runs off the main thread.
    panel.doAsync {
      Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DEL)
    }
  }
}
