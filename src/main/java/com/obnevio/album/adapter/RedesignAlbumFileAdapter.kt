/*
 * Lays out a folder's files in square cells sized from the screen width, with an optional camera
 * cell that pushes every file one place along. setFolderFiles replaces the list and decides
 * whether the camera cell shows. Neither setter calls a notify method, so the caller refreshes the
 * adapter after using them. Binding turns each position into a file or the camera cell, sends taps
 * to the item listener and sends check box clicks to the select listener.
 */
package com.obnevio.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import com.obnevio.album.bean.AlbumFile
import com.obnevio.eldaren.R
import listener.AlbumItemListener
import listener.AlbumSelectListener

/**
 * Grid of a folder's pictures, spanCount to a row in square cells. With showCamera, the first
 * folder starts with a camera cell at position 0 (its taps reach the item listener with a null
 * file). A cell's check box asks the select listener, and the box follows its answer.
 */
class RedesignAlbumFileAdapter(context: Context, private val spanCount: Int, private val showCamera: Boolean) :
    RecyclerView.Adapter<RedesignAlbumFileAdapter.FileHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var files: List<AlbumFile> = emptyList()
    /**
     * Starts from showCamera, so before any files are set an enabled camera still gives a count of
     * 1.
     */
    private var cameraShown = showCamera
    /**
     * Defaults to the display width and can be replaced through setScreenWidth.
     */
    private var screenWidth = context.resources.displayMetrics.widthPixels
    private var itemListener: AlbumItemListener? = null
    private var selectListener: AlbumSelectListener? = null

    /** The files of the first folder, shown after the camera cell when there is one. */
    fun setAlbumFiles(files: List<AlbumFile>?) = setFolderFiles(true, files)

    fun setFolderFiles(isFirstFolder: Boolean, files: List<AlbumFile>?) {
        // The camera cell appears only when it is enabled and this is the first folder; files of
        // any other folder start at position 0.
        cameraShown = showCamera && isFirstFolder
        this.files = files ?: emptyList()
    }

    fun setScreenWidth(screenWidth: Int) {
        this.screenWidth = screenWidth
    }

    fun setItemListener(listener: AlbumItemListener?) {
        itemListener = listener
    }

    fun setSelectListener(listener: AlbumSelectListener?) {
        selectListener = listener
    }

    /**
     * For example, with the camera cell showing and 5 files, getItemCount gives 6 and position 3
     * reads files[2].
     */
    private val offset get() = if (cameraShown) 1 else 0

    override fun getItemCount() = files.size + offset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FileHolder(inflater.inflate(R.layout.album_item_file, parent, false))

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        // spanCount must be positive. For example, 1080 / 4 gives 270-pixel squares, and any
        // remainder is dropped.
        val size = screenWidth / spanCount
        holder.itemView.layoutParams.width = size
        holder.itemView.layoutParams.height = size
        val file = if (cameraShown && position == 0) null else files[position - offset]
        // The file is captured at bind time, while the position is read at tap time, and a camera
        // tap passes null.
        holder.itemView.setOnClickListener { itemListener?.onItemClick(it, holder.adapterPosition, file) }
        if (file == null) {
            // CENTER keeps the small camera icon at its own size rather than cropping it.
            holder.image.scaleType = ImageView.ScaleType.CENTER
            holder.image.setImageResource(android.R.drawable.ic_menu_camera)
            holder.check.visibility = View.GONE
            return
        }
        // Holders are reused, so the scale type and the check box visibility are set again after a
        // camera cell may have changed them.
        holder.image.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.showImage(holder.image, file.getUri() ?: file.getPath())
        holder.check.visibility = View.VISIBLE
        holder.check.isChecked = file.isSelected()
        // A click on a CheckBox toggles it first, so both branches below put it back to the file's
        // own flag.
        holder.check.setOnClickListener {
            val listener = selectListener
            if (listener == null) {
                holder.check.isChecked = file.isSelected()
                return@setOnClickListener
            }
            // The callback lets the listener decide first; the box then shows the flag as the
            // listener left it.
            listener.onSelect(file) { holder.check.isChecked = file.isSelected() }
        }
    }

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.album_item_image)
        val check: CheckBox = view.findViewById(R.id.album_item_check)
    }
}
