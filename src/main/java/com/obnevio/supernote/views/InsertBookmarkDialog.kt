/*
 * Shows a bottom-anchored, full-width dialog where a link is typed and inserted as a bookmark.
 * onCreate sets the content view, hides the status line and wires the watcher and listeners, which
 * read insertButton, highlightColor, findEdtInput and dispatcher back from this dialog. showStatus
 * switches the status line between visible with a message and gone. Each time the window gains
 * focus, the input is refocused and the soft keyboard is requested.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

class InsertBookmarkDialog(context: Context?, internal val dispatcher: CeCommandDispatcher)
    : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

  /**
   * These lookups are lazy so they run only after onCreate has set the content view.
   */
  private val cancelButton: TextView by lazy { findViewById<TextView>(R.id.cancel) }
  internal val insertButton: TextView by lazy { findViewById<TextView>(R.id.insert) }
  private val edtInsert: TextView by lazy { findViewById<TextView>(R.id.edt_insert) }
  /**
   * Insert button color while the input is not empty.
   */
  internal val highlightColor: Int by lazy { Color.parseColor("#00BF66") }

  internal fun findEdtInput(): TextView {
    return edtInsert
  }

  /**
   * A null messageId keeps the current status text, so showStatus(true, null) only reveals the
   * last message.
   */
  fun showStatus(show: Boolean, messageId: Int?) {
    if (show) {
      setStatusVisibility(View.VISIBLE)
      if (messageId != null) {
        (findViewById(R.id.status) as TextView).text = context.getString(messageId)
      }
    } else {
      setStatusVisibility(View.GONE)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_webbookmark_video)
    // With a null window the layout params stay unset and the size is left alone.
    var params: WindowManager.LayoutParams? = null
    window?.let { w ->
      w.setGravity(Gravity.BOTTOM)
      w.setWindowAnimations(R.style.BottomDialog_Animation)
      w.setBackgroundDrawableResource(android.R.color.transparent)
      params = w.attributes
    }
    params?.let { p ->
      p.width = WindowManager.LayoutParams.MATCH_PARENT
      p.height = WindowManager.LayoutParams.WRAP_CONTENT
      window?.attributes = p
    }

    (findViewById(R.id.status) as TextView)
        .visibility = View.INVISIBLE

    cancelButton.setOnClickListener(CancelClickListener(this))

    // The resource color is the empty-input color passed to BookmarkColorWatcher.
    findEdtInput().addTextChangedListener(BookmarkColorWatcher(this,
        context.resources.getColor(R.color.super_note_bookmark_insert)))

    findEdtInput().requestFocus()
    insertButton.setOnClickListener(InsertBookmarkClickListener(this))
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      // Runs 200 ms after each focus gain, then focuses the input and asks the input method to
      // show the keyboard for it.
      findEdtInput()?.postDelayed({
        findEdtInput()?.apply {
          requestFocus()
          (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findEdtInput(), 0)
        }
      }, 200)
    }
  }

  private fun setStatusVisibility(visibility: Int) {
    val status = findViewById(R.id.status) as TextView
    // Writes the visibility only when it differs from the current one.
    if (status.visibility != visibility) {
      (findViewById(R.id.status) as TextView).visibility = visibility
    }
  }
}
