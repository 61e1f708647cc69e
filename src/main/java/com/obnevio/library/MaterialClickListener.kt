/*
 * Routes a click on a library material to the fragment's audio player when its extension matches
 * an AppUtils audio format name, ignoring case, and to the video player otherwise.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import text2.AppUtils

internal class MaterialClickListener(
  private val adapter: MyLibraryFragment.MaterialListAdapter,
  private val material: Material?
) : View.OnClickListener {

  override fun onClick(v: View) {
    // Both material and extension must be non-null, or the click throws NullPointerException.
    val extension = material!!.extension!!
    // Extensions of the listed types open straight from the local file path
    var matched = false
    for (type in AppUtils.audioFormatValues()) {
      if (extension.equals(AppUtils.audioFormatName(type), ignoreCase = true)) {
        matched = true
        break
      }
    }
    if (matched) {
      adapter.fragment.playAudio(material.localFilePath)
    } else {
      adapter.fragment.playVideo(material)
    }
  }
}
