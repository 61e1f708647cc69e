package album

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder
import com.obnevio.album.mvp.AlbumPresenter
import com.obnevio.eldaren.R

/**
 * Reads the device's media off the main thread and hands the folders to [presenter]: the first
 * folder holds every file (newest first), then one folder per media bucket. Files already in the
 * checked list come back checked.
 */
class AlbumWorker(private val presenter: AlbumPresenter) {

    /**
     * [function] chooses the media: 0 images only, 1 videos only, 2 images and videos.
     * [checkedFiles] are the files the user had checked before.
     */
    fun handleFiles(context: Context, function: Int, checkedFiles: List<AlbumFile>?) {
        val appContext = context.applicationContext
        Thread {
            val checked = ArrayList(checkedFiles ?: emptyList())
            val entries = ArrayList<Entry>()
            if (function != 1) entries.addAll(read(appContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, checked))
            if (function != 0) entries.addAll(read(appContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, checked))
            val folders = group(appContext, entries)
            Handler(Looper.getMainLooper()).post { presenter.showAlbums(folders, checked) }
        }.start()
    }

    private class Entry(val file: AlbumFile, val bucket: String?, val added: Long)

    private fun read(context: Context, contentUri: Uri, checked: List<AlbumFile>): List<Entry> {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        )
        val result = ArrayList<Entry>()
        context.contentResolver.query(contentUri, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val file = AlbumFile()
                file.setUri(ContentUris.withAppendedId(contentUri, cursor.getLong(0)).toString())
                file.setFilePath(cursor.getString(1))
                file.setMimeType(cursor.getString(2))
                file.setSize(cursor.getLong(3))
                file.setChecked(checked.contains(file))
                result.add(Entry(file, cursor.getString(5), cursor.getLong(4)))
            }
        }
        return result
    }

    /** The all-files folder first, then the buckets in the order their newest file appears. */
    private fun group(context: Context, entries: List<Entry>): ArrayList<AlbumFolder> {
        val sorted = entries.sortedByDescending { it.added }
        val all = AlbumFolder()
        all.setName(context.getString(R.string.all))
        all.setSelected(true)
        val buckets = LinkedHashMap<String?, AlbumFolder>()
        for (entry in sorted) {
            all.addFile(entry.file)
            buckets.getOrPut(entry.bucket) { AlbumFolder().also { it.setName(entry.bucket) } }.addFile(entry.file)
        }
        val folders = ArrayList<AlbumFolder>()
        folders.add(all)
        folders.addAll(buckets.values)
        return folders
    }
}
