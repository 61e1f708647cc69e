package com.obnevio.album.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import uk.co.senab.photoview.PhotoViewAttacher

/** An image view that keeps the zoom attacher set on it and cleans it up when the view leaves the window. */
class AttacherImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var attacher: PhotoViewAttacher? = null

    fun setAttacher(attacher: PhotoViewAttacher) {
        this.attacher = attacher
    }

    override fun onDetachedFromWindow() {
        attacher?.cleanup()
        attacher = null
        super.onDetachedFromWindow()
    }
}
