package com.evernote.player.render

import android.content.Context
import android.view.TextureView

/**
 * Makes the view the video frames are drawn into.
 */
class DefaultRenderViewFactory {
    fun createRenderView(context: Context): TextureView = TextureView(context)

    companion object {
        @JvmStatic
        val instance = DefaultRenderViewFactory()
    }
}
