package album

import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder

/** The album screen: receives the loaded folders (the first holds every file) and the checked files. */
interface AlbumView {
    fun onAlbumDataLoaded(folderList: ArrayList<AlbumFolder>?, checkedList: ArrayList<AlbumFile>?)
}
