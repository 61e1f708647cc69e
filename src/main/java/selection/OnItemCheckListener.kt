package selection

import com.obnevio.album.bean.AlbumFile

/** Asked when the user checks or unchecks an album file; answers through [CheckResultCallback]. */
fun interface OnItemCheckListener {
    fun onItemCheck(file: AlbumFile?, callback: CheckResultCallback)
}
