package listener

import android.view.View
import com.obnevio.album.bean.AlbumFile

/** Told when a cell of the album grid is tapped, with its position and file. */
fun interface AlbumItemListener {
    fun onItemClick(view: View, position: Int, albumFile: AlbumFile?)
}
