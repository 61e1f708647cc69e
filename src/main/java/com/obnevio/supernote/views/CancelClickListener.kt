/*
 * Closes the bookmark dialog when the bound view is clicked.
 */
package com.obnevio.supernote.views

import android.view.View

internal class CancelClickListener(private val dialog: InsertBookmarkDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    dialog.dismiss()
  }
}
