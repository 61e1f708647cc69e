/*
 * On an insert tap, reads the URL from the bookmark dialog and fetches page info on the IO
 * scheduler with a 30-second limit. Back on the main thread, success inserts a bookmark through
 * the dialog's dispatcher and closes the dialog, while failure shows an error status. The
 * subscription is tied to the input view's attachment to the window.
 */
package com.obnevio.supernote.views

import android.view.View
import app.bookmark.WebPageInfoFetcher
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.eldaren.R
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class InsertBookmarkClickListener(private val dialog: InsertBookmarkDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    val input = dialog.findEdtInput()
    // An empty field returns at once, with no status change and no fetch.
    if (input.length() == 0) {
      return
    }
    var url = input.text.toString()
    if (!url.startsWith("http")) {
      url = StringBuilder()
          .append("https://")
          .append(url).toString()
    }

    // Shows the loading message before the fetch starts; both result branches replace it.
    dialog.showStatus(true, R.string.loading)
    val disposable = WebPageInfoFetcher(dialog.context).fetchPageInfo(url)
        .timeout(30, TimeUnit.SECONDS)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            io.reactivex.functions.Consumer<WebPageInfoFetcher.WebPageInfo> {
              dialog.dispatcher.insertBookmark(url, it.favicon, it.title, it.description, it.imageData, it.imageKey)
              dialog.showStatus(false, null)
              dialog.dismiss()
            },
            io.reactivex.functions.Consumer<Throwable> {
              // The dialog stays open with the message, so another tap starts a fresh fetch; a
              // timeout maps to its own message.
              dialog.showStatus(true, when (it) {
                is ScreenUtils.WebPageInfoFetchException -> R.string.insert_bookmark_network_unavailable
                is TimeoutException -> R.string.timeout
                else -> R.string.insert_bookmark_url_unavailable
              })
            },
            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer())
    // Closing the dialog detaches its views; the pending fetch is dropped then.
    input.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(view: View) {}

      override fun onViewDetachedFromWindow(view: View) {
        // Unregisters itself so the dispose runs once per tap.
        view.removeOnAttachStateChangeListener(this)
        disposable.dispose()
      }
    })
  }
}
