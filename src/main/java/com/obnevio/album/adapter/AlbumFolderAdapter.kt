/*
 * Builds one row per folder from the list given to the constructor, which is kept as passed and
 * read again at each bind. Taps are passed on to whatever listener is set when the tap happens.
 */
package com.obnevio.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import com.obnevio.album.bean.AlbumFolder
import com.obnevio.eldaren.R
import listener.AlbumItemClickListener

/**
 * Rows of album folders: the first picture, the name with the picture count, and a mark on the
 * selected folder. A tap goes to the AlbumItemClickListener with the row's position.
 */
class AlbumFolderAdapter(context: Context, private val folders: List<AlbumFolder>) :
    RecyclerView.Adapter<AlbumFolderAdapter.FolderHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Stays null until setOnItemClickListener is called, and while it is null a tap on a row does
     * nothing.
     */
    private var onItemClickListener: AlbumItemClickListener? = null

    fun setOnItemClickListener(listener: AlbumItemClickListener?) {
        onItemClickListener = listener
    }

    override fun getItemCount() = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FolderHolder(inflater.inflate(R.layout.album_item_folder, parent, false))

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        val folder = folders[position]
        val files = folder.getFiles()
        // An empty folder has no first file, so the thumbnail is loaded from null.
        val first = files.firstOrNull()
        // The content URI is used when there is one, and the file path only when the URI is null.
        ImageLoader.showImage(holder.image, first?.getUri() ?: first?.getPath())
        // For example, a folder named Camera holding 12 files reads "Camera (12)".
        holder.name.text = "${folder.getName()} (${files.size})"
        holder.check.isChecked = folder.isSelected()
        // The position is read when the tap happens, so a row that has moved since it was bound
        // reports where it is now.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, holder.adapterPosition) }
    }

    class FolderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.album_folder_item_image)
        val name: TextView = view.findViewById(R.id.album_folder_item_name)
        val check: RadioButton = view.findViewById(R.id.album_folder_item_check)
    }
}
