/*
 * Receives a Glide-loaded cover bitmap, shows it in the dialog's rounded cover view, then launches
 * palette extraction on it in the fragment's scope.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Bitmap
import com.bumptech.glide.request.transition.Transition
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.eldaren.R
import kotlinx.coroutines.launch
import com.bumptech.glide.request.target.SimpleTarget

class PicSaveCoverTarget(private val fragment: PicSaveDialogFragment) :
    SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // requireView throws if the fragment has no view when the load completes.
        fragment.requireView().findViewById<RoundedImageView>(R.id.iv_cover)
            .setImageBitmap(resource)
        fragment.scope.launch {
            fragment.coverBitmapCoroutine(resource)
        }
    }
}
