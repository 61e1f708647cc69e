package listener

import com.obnevio.album.bean.AlbumFile
import selection.CheckResultCallback

/** Asked when the user selects or deselects an album file; answers through [CheckResultCallback]. */
fun interface AlbumSelectListener {
    fun onSelect(albumFile: AlbumFile?, callback: CheckResultCallback)
}
