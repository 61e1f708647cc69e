package listener

import android.view.View

/** Told when an item of an album list is clicked, with its position. */
fun interface AlbumItemClickListener {
    fun onItemClick(v: View, position: Int)
}
