package com.obnevio.supernote.views

import android.view.View
import app.bookmark.WebPageInfoFetcher
import com.evernote.ui.helper.NetworkUtil
import com.obnevio.eldaren.R
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class InsertBookmarkClickListener(private val dialog: InsertBookmarkDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    val input = dialog.findEdtInput()
    // An empty field is ignored.
    if (input.length() == 0) {
      return
    }
    var url = input.text.toString()
    if (!url.startsWith("http")) {
      url = StringBuilder()
          .append("https://")
          .append(url).toString()
    }

    // The loading status stays shown until the success or error handler replaces it.
    dialog.showStatus(true, R.string.loading)
    WebPageInfoFetcher(dialog.context).fetchPageInfo(url)
        .E0(30, TimeUnit.SECONDS)
        .z0(gp.a_2.c())
        .h0(xo.a_2.b())
        .x0(
            zo.f_2<WebPageInfoFetcher.PageInfo> {
              dialog.dispatcher.insertBookmark(url, it.favicon, it.title, it.description, it.imageData, it.imageKey)
              dialog.showStatus(false, null)
              dialog.dismiss()
            },
            zo.f_2<Throwable> {
              // On failure the dialog stays open and shows a message matched to the error type.
              dialog.showStatus(true, when (it) {
                is NetworkUtil.NetworkUnavailableException -> R.string.insert_bookmark_network_unavailable
                is TimeoutException -> R.string.timeout
                else -> R.string.insert_bookmark_url_unavailable
              })
            },
            bp.a_2.c,
            bp.a_2.e())
  }
}
