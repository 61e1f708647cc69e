/*
 * Fills the shared input dialog with video wording, an empty default text and a guide view that
 * opens a help page. While the field holds text, a clear button takes the action view's place; the
 * action view calls the fragment's attachFile and closes the dialog. On insert, the editor first
 * checks whether the link is an online video, then either inserts it and closes or shows an
 * invalid-link status.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import callback.ResultCallback
import com.evernote.ui.WebActivity
import com.evernote.ui.widget.SimpleTextWatcher
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

class InsertVideoDialog(context: Context, editor: CeCommandDispatcher?,
                        private val fragment: com.obnevio.supernote.note.SuperNoteFragment?)
    : BaseInputDialog(context, editor) {

  override val insertText: Int
    get() = R.string.insert_video_confirm

  override val secondaryTitleRes: Int
    get() = R.string.insert_video_secondary_title

  override fun hasSecondaryTitle() = true

  override val defaultText: String?
    get() = ""

  override val titleRes: Int
    get() = R.string.insert_video_title

  override val hintRes: Int
    get() = R.string.insert_video_hint

  override val cancelText: Int
    get() = R.string.insert_video_cancel

  override fun bindViews() {
    super.bindViews()

    // The guide view is shown only in this dialog and opens the help page in WebActivity.
    guideView.visibility = View.VISIBLE
    guideView.setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(v: View?) {
            context.startActivity(WebActivity.createIntent(context,
                Uri.parse("https://help.example/new/hc/articles/videoblock-in-supernotes/")))
          }
        }
    )

    val clearTextView: ImageView = findViewById(R.id.iv_clear) as ImageView
    editText.addTextChangedListener(
        object : SimpleTextWatcher() {
          override fun afterTextChanged(s: Editable?) {
            // A null Editable leaves both views as they are, but the status is still hidden below.
            if (s != null) {
              if (s.isNotEmpty() == true) {
                actionView.visibility = View.GONE
                clearTextView.visibility = View.VISIBLE
              } else {
                actionView.visibility = View.VISIBLE
                clearTextView.visibility = View.GONE
              }
            }

            // Any edit hides an earlier invalid-link message.
            hideStatusView(this@InsertVideoDialog)
          }
        }
    )

    clearTextView.setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(v: View?) {
            // Clearing fires the watcher, which brings the action view back and hides the clear
            // button.
            editText.setText("")
          }
        }
    )
  }

  override fun onActionClick() {
    // With a null fragment the dialog only closes.
    fragment?.attachFile()

    dismiss()
  }

  override fun onInsert(input: String) {
    // Empty input returns with no query and no status change.
    if (input.isEmpty()) {
      return
    }
    // With a null editor nothing is queried and the dialog stays open.
    editor?.queryOnlineVideo(input, object : ResultCallback<Boolean> {
      override fun accept(success: Boolean) {
        if (success == true) {
          hideStatusView(this@InsertVideoDialog)
          editor?.insertOnlineVideo(input)
          this@InsertVideoDialog.dismiss()
        } else {
          // The dialog stays open with the message shown until the text changes.
          val status = findViewById(R.id.status) as TextView
          status.visibility = View.VISIBLE
          status.text = context.getString(R.string.link_invalid_get_video_walkthrough)
        }
      }
    })
  }

  companion object {
    /**
     * Hides the status and removes its click listener, but only when it is currently visible.
     */
    private fun hideStatusView(dialog: InsertVideoDialog) {
      val status = dialog.findViewById(R.id.status) as TextView
      if (status.visibility == View.VISIBLE) {
        (dialog.findViewById(R.id.status) as TextView)
            .visibility = View.GONE
        (dialog.findViewById(R.id.status) as TextView)
            .setOnClickListener(null)
      }
    }
  }
}
