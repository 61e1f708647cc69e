/*
 * Opens a material in a player chosen by its file extension: audio formats go to playAudio with
 * the local path, and everything else goes to playVideo.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import text2.AppUtils

internal class MaterialOpenClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A null extension throws here. The match ignores case, so MP3 and mp3 are treated alike.
        val extension = material.extension!!
        val state = AppUtils.audioFormatValues().any {
            extension.equals(AppUtils.audioFormatName(it), true)
        }
        if (state) {
            adapter.fragment.playAudio(material.localFilePath)
        } else {
            adapter.fragment.playVideo(material)
        }
    }
}
