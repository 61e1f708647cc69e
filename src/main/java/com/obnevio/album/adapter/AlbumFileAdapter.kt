/*
 * Binds album files to square grid cells whose side is the screen width divided by the span count,
 * loading each image by uri or path. In multi-select mode each cell shows a check box, and a tap
 * on it goes to the check listener, whose callback resets the box to the file's checked flag.
 * Otherwise the box is hidden and a tap on the cell goes to the item-selected listener.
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
import selection.OnItemCheckListener

/**
 * Grid of a folder's pictures, spanCount to a row, each a square cell of screenWidth / spanCount.
 * Tapping a cell's check box asks the OnItemCheckListener, and the box follows its answer.
 */
class AlbumFileAdapter(context: Context, private val spanCount: Int) : RecyclerView.Adapter<AlbumFileAdapter.FileHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var files: List<AlbumFile> = emptyList()
    /**
     * Starts at the display width; setScreenWidth replaces it, and cells take the new width when
     * they are next bound.
     */
    private var screenWidth = context.resources.displayMetrics.widthPixels
    private var onItemCheckListener: OnItemCheckListener? = null
    private var multiSelect = true
    private var onItemSelectedListener: AlbumItemListener? = null

    fun setData(files: List<AlbumFile>?) {
        this.files = files ?: emptyList()
    }

    fun setScreenWidth(screenWidth: Int) {
        this.screenWidth = screenWidth
    }

    fun setOnItemCheckListener(listener: OnItemCheckListener?) {
        onItemCheckListener = listener
    }

    /** With multi-select off the check boxes are hidden and a tap on a cell picks that file. */
    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    fun setOnItemSelectedListener(listener: AlbumItemListener?) {
        onItemSelectedListener = listener
    }

    override fun getItemCount() = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FileHolder(inflater.inflate(R.layout.album_item_file, parent, false))

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val file = files[position]
        // Integer division: 1080px over 4 columns gives 270px cells, and any remainder stays
        // unused.
        val size = screenWidth / spanCount
        holder.itemView.layoutParams.width = size
        holder.itemView.layoutParams.height = size
        // The uri is preferred; the path is used only when the uri is null.
        ImageLoader.showImage(holder.image, file.getUri() ?: file.getPath())
        holder.check.visibility = if (multiSelect) View.VISIBLE else View.GONE
        // Cleared in multi-select mode so that a recycled cell drops a listener set for an earlier
        // file.
        holder.itemView.setOnClickListener(if (multiSelect) null else View.OnClickListener {
            // adapterPosition is read at tap time rather than using the position it was bound
            // with.
            onItemSelectedListener?.onItemClick(it, holder.adapterPosition, file)
        })
        holder.check.isChecked = file.isChecked()
        // The box toggles itself on a tap. Each path below sets it back from file.isChecked(), at
        // once when there is no listener, or when the listener calls back.
        holder.check.setOnClickListener {
            val listener = onItemCheckListener
            if (listener == null) {
                holder.check.isChecked = file.isChecked()
                return@setOnClickListener
            }
            listener.onItemCheck(file) { holder.check.isChecked = file.isChecked() }
        }
    }

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.album_item_image)
        val check: CheckBox = view.findViewById(R.id.album_item_check)
    }
}
