/*
 * Hides the note's color list as soon as the image request ends, whether it failed or succeeded,
 * and leaves Glide to update the target as usual.
 */
package com.obnevio.eldaren.fragment

import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obnevio.eldaren.R

class PictureNoteGlideListener(private val fragment: PictureNoteDetailFragment) :
    RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_pic_colors).visibility =
            View.GONE
        // Returning false lets Glide deliver the failure to the target, such as showing any error
        // drawable.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_pic_colors).visibility =
            View.GONE
        // Returning false lets Glide set the loaded drawable on the target itself.
        return false
    }
}
