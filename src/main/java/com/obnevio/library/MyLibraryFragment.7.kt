package com.obnevio.library

import android.os.Handler
import android.view.ActionMode
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.evernote.ui.EvernoteFragment
import com.evernote.util.TextHighlightUtils
import com.google.android.exoplayer2.util.v_2
import com.obnevio.library.bean.Material
import app.library.LibraryMaterialSelection
import app.library.SortOrder
import logging.Logger2
import model.FilterType
import model.SyncState
import text2.AppUtils
import text2.AppUtils2
import text2.LayoutUtils
import text2.LogFormat
import viewext.setBackgroundColorRes
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Library list screen. It handles pull-to-refresh, handler messages and the multi-select action
 * mode.
 */
open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, SimpleCallback,
    Handler.Callback, ActionMode.Callback {

    private var dateFormatter: SimpleDateFormat? = null

    private var animation: Animation? = null

    private val reservedType: Int

    /**
     * Holder for date rows. It binds only the create-date text view.
     */
    inner class DateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(com.obnevio.eldaren.R.id.material_item_create_date)

        /**
         * Tags the date row's item view with TYPE_ALL.
         */
        init {
            itemView.tag = TYPE_ALL
        }
    }

    /**
     * Binds each row by view type. TYPE_FILE uses GridItemHolder, TYPE_IMAGE uses ListItemHolder,
     * TYPE_ALL uses HeaderHolder, TYPE_VIDEO uses DateHolder and TYPE_AUDIO uses EmptyViewHolder.
     * Visibility is set again on every bind because holders are recycled.
     */
    inner class MaterialListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Starts empty, so the adapter has no material rows until a list is assigned.
         */
        var materials: List<Material> = ArrayList(0)

        /**
         * One formatter per adapter, using the default locale.
         */
        private val dateFormat: SimpleDateFormat =
            SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The view type picks the holder class each branch casts to. A type that does not
            // match its holder throws ClassCastException.
            val type = getItemViewType(position)
            if (type == TYPE_FILE) {
                val holder = viewHolder as GridItemHolder
                // Outside multi-select, row 0 is the header, so materials are shifted down by one
                // row: position 3 reads materials[2]. In multi-select there is no offset, so
                // position 3 reads materials[3]. Any change to the header row must keep both index
                // rules in step.
                val material = if (isMultiSelect) {materials[position]} else {materials[position - 1]}
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "grid position = $position, hasLocalFile = ${material.hasLocalFile}")
                }
                // Rows whose materialId is empty bind nothing, so the recycled holder keeps
                // whatever it showed before.
                if (!TextHighlightUtils.isEmptyText(material.materialId)) {
                    holder.titleView.text = material.fullName
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    if (material.hasLocalFile) {
                        holder.downloadIcon.visibility = View.GONE
                        holder.progressBar.visibility = View.GONE
                        // Throws when a material has a local file but a null extension, so such
                        // materials must always carry an extension.
                        val extension = material.extension!!
                        // Matches the extension ignoring case, so "MP3" and "mp3" are treated the
                        // same.
                        if (AppUtils.audioFormats().any { extension.equals(AppUtils.audioFormatName(it), true) }) {
                            holder.noteIcon.visibility = View.VISIBLE
                        } else {
                            val otherExtension = material.extension!!
                            if (LayoutUtils.videoContainers().any { otherExtension.equals(LayoutUtils.videoContainerName(it), true) }) holder.noteIcon.visibility = View.VISIBLE else holder.noteIcon.visibility = View.GONE
                        }
                        // The unsync badge is set on every bind, visible or gone, so recycled rows
                        // do not carry it over.
                        if (material.syncState == SyncState.UN_SYNC.id) {
                            holder.unSyncIcon.visibility = View.VISIBLE
                        } else {
                            holder.unSyncIcon.visibility = View.GONE
                        }
                        // SUCCESS hides the download icon for local files. The three failure
                        // states show the sync-fail icon instead and also hide the note icon.
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon.setImageResource(com.obnevio.eldaren.R.drawable.vd_library_grid_item_download)
                            holder.downloadIcon.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id ||
                            material.syncState == SyncState.FAILED_NET.id ||
                            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {
                            holder.progressBar.visibility = View.GONE
                            holder.noteIcon.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    } else {
                        holder.noteIcon.visibility = View.GONE
                        holder.unSyncIcon.visibility = View.GONE
                        // Without a local file, only SUCCESS offers a download. FAILED_NET shows
                        // the sync-fail icon instead.
                        if (material.syncState == SyncState.SUCCESS.id) {
                            // A material with no entry in materialIndexMap is treated as not
                            // downloading and gets the download icon.
                            if (materialIndexMap.containsKey(material.materialId)) {
                                val progress = materialIndexMap[material.materialId]
                                // Only a progress value of 1 to 100 shows the bar. A value of 0 or
                                // outside that range falls back to the download icon, as if no
                                // download were running.
                                if (progress != null && progress in 1..100) {
                                    holder.downloadIcon.visibility = View.GONE
                                    holder.progressBar.setProgress(
                                        materialIndexMap[material.materialId] ?: 100
                                    )
                                    holder.progressBar.visibility = View.VISIBLE
                                } else {
                                    holder.progressBar.visibility = View.GONE
                                    holder.downloadIcon
                                        .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_grid_item_download)
                                    holder.downloadIcon.visibility = View.VISIBLE
                                }
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadIcon
                                    .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_grid_item_download)
                                holder.downloadIcon.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.noteIcon.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    }
                    // The listener captures this bind's material and position. A later bind
                    // replaces it.
                    holder.downloadIcon.setOnClickListener {
                        downloadFileClicked(material, position)
                    }
                    // Multi-select hides the manager button and note icon and shows the selection
                    // image, which reflects isSelected.
                    if (isMultiSelect) {
                        holder.managerButton.visibility = View.GONE
                        holder.noteIcon.visibility = View.GONE
                        holder.selectImage.visibility = View.VISIBLE
                        holder.selectImage.setImageResource(
                            if (material.isSelected)
                                com.obnevio.eldaren.R.drawable.vd_library_list_item_selected
                            else
                                com.obnevio.eldaren.R.drawable.vd_library_grid_item_normal
                        )
                    } else {
                        holder.selectImage.setImageResource(
                            com.obnevio.eldaren.R.drawable.vd_library_grid_item_normal
                        )
                        holder.selectImage.visibility = View.GONE
                        holder.managerButton.visibility = View.VISIBLE
                        // In single-select mode the note icon is decided here from the extension
                        // alone, so this replaces what the sync-state branches above set for
                        // noteIcon.
                        if (material.hasLocalFile) {
                            val extension = material.extension!!
                            if (AppUtils.audioFormats().any { extension.equals(AppUtils.audioFormatName(it), true) }) {
                                holder.noteIcon.visibility = View.VISIBLE
                            } else {
                                val otherExtension = material.extension!!
                                if (LayoutUtils.videoContainers().any { otherExtension.equals(LayoutUtils.videoContainerName(it), true) }) holder.noteIcon.visibility = View.VISIBLE else holder.noteIcon.visibility = View.GONE
                            }
                        } else {
                            holder.noteIcon.visibility = View.GONE
                        }
                    }
                    holder.managerButton.setOnClickListener {
                        enterMaterialDetail(material)
                    }
                    holder.noteIcon.setOnClickListener {
                        findNote(material)
                    }
                    // A null extension becomes empty and skips the whole icon and thumbnail block.
                    val fileExtension = material.extension ?: ""
                    if (!TextHighlightUtils.isEmptyText(fileExtension)) {
                        // Clears any pending Glide load on a recycled holder first, so an older
                        // async result cannot overwrite the static icon set next.
                        Glide.with(requireContext()).clear(holder.fileIcon)
                        holder.fileIcon.setImageResource(
                            LibraryMaterialSelection.getFileIconResId(fileExtension)
                        )
                        //显示缩略图
                        if (LogFormat.thumbnailFormats().any { fileExtension.equals(LogFormat.thumbnailFormatName(it), true) }) {
                            holder.fileIcon.visibility = View.GONE
                            holder.thumbView.visibility = View.VISIBLE
                            // Same thumbnail path as the branch below. fileIcon is hidden while
                            // thumbView shows the image.
                            loadThumbnail(material, holder.thumbView)
                        } else {
                            if (LayoutUtils.videoContainers().any { fileExtension.equals(LayoutUtils.videoContainerName(it), true) }) {
                                holder.fileIcon.visibility = View.GONE
                                holder.thumbView.visibility = View.VISIBLE
                                loadThumbnail(material, holder.thumbView)
                            } else {
                                holder.fileIcon.visibility = View.VISIBLE
                                // Other types keep the type icon visible and put the mask drawable
                                // in thumbView.
                                holder.thumbView.setImageResource(com.obnevio.eldaren.R.drawable.library_grid_item_mask)
                            }
                        }
                    }
                    holder.itemView.setOnClickListener {
                        if (isMultiSelect) {
                            // This branch runs only in multi-select, where row and list index
                            // match, so position is used without the minus-one offset.
                            materials[position].isSelected = !materials[position].isSelected
                            // Rebinding this one row refreshes its selection image, then the
                            // action mode reflects the new selection.
                            notifyItemChanged(position)
                            updateActionMode()
                        } else {
                            enterMaterialDetail(material)
                        }
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    holder.itemView.setOnLongClickListener {
                        startMultiSelect(material, position)
                        true
                    }
                    transcribeMaterial(holder, material)
                }
            } else if (type == TYPE_IMAGE) {
                val holder = viewHolder as ListItemHolder
                val material = if (isMultiSelect) {materials[position]} else {materials[position - 1]}
                if (!TextHighlightUtils.isEmptyText(material.materialId)) {
                    holder.titleView.text = material.fullName
                    // Formats the create time as year/month/day, with slashes, in the default
                    // locale.
                    holder.dateView.text = dateFormat.format(material.createTime)
                    holder.sizeView.text = LibraryMaterialSelection.formatFileSize(
                        context, material.resourceSize
                    )
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    if (material.hasLocalFile) {
                        holder.progressBar.visibility = View.GONE
                        holder.downloadIcon.visibility = View.GONE
                        val extension = material.extension!!
                        if (AppUtils.audioFormats().any { extension.equals(AppUtils.audioFormatName(it), true) }) {
                            holder.noteIcon.visibility = View.VISIBLE
                        } else {
                            val otherExtension = material.extension!!
                            if (LayoutUtils.videoContainers().any { otherExtension.equals(LayoutUtils.videoContainerName(it), true) }) holder.noteIcon.visibility =
                                View.VISIBLE else holder.noteIcon.visibility = View.GONE
                        }

                        if (material.syncState == SyncState.UN_SYNC.id) {
                            holder.unSyncIcon.visibility = View.VISIBLE
                        } else {
                            holder.unSyncIcon.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_download)
                            holder.downloadIcon.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id ||
                            material.syncState == SyncState.FAILED_NET.id ||
                            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {
                            holder.progressBar.visibility = View.GONE
                            holder.noteIcon.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    } else {
                        holder.noteIcon.visibility = View.GONE
                        holder.unSyncIcon.visibility = View.GONE
                        if (material.syncState == SyncState.SUCCESS.id) {
                            if (materialIndexMap.containsKey(material.materialId)) {
                                val progress = materialIndexMap[material.materialId]
                                if (progress != null && progress in 1..100) {
                                    holder.downloadIcon.visibility = View.GONE
                                    holder.progressBar.setProgress(
                                        materialIndexMap[material.materialId] ?: 100
                                    )
                                    holder.progressBar.visibility = View.VISIBLE
                                } else {
                                    holder.progressBar.visibility = View.GONE
                                    holder.downloadIcon
                                        .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_download)
                                    holder.downloadIcon.visibility = View.VISIBLE
                                }
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadIcon
                                    .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_download)
                                holder.downloadIcon.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.noteIcon.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    }
                    holder.downloadIcon.setOnClickListener {
                        downloadFileClicked(material, position)
                    }
                    if (isMultiSelect) {
                        holder.managerButton.visibility = View.GONE
                        holder.selectImage.setImageResource(
                            if (material.isSelected)
                                com.obnevio.eldaren.R.drawable.vd_library_list_item_selected
                            else
                                com.obnevio.eldaren.R.drawable.vd_library_list_item_normal
                        )
                        holder.selectImage.visibility = View.VISIBLE
                        // Every branch sets the background, because a recycled holder would
                        // otherwise keep the selected colour from an earlier row.
                        if (material.isSelected) {
                            holder.itemView.setBackgroundColorRes(
                                com.obnevio.eldaren.R.color.library_item_selected_bg
                            )
                        } else {
                            holder.itemView.setBackgroundColorRes(
                                com.obnevio.eldaren.R.color.white
                            )
                        }
                    } else {
                        holder.selectImage.setImageResource(
                            com.obnevio.eldaren.R.drawable.vd_library_list_item_normal
                        )
                        holder.selectImage.visibility = View.GONE
                        holder.managerButton.visibility = View.VISIBLE
                        // Resets to white outside multi-select for the same recycled-holder
                        // reason.
                        holder.itemView.setBackgroundColorRes(
                            com.obnevio.eldaren.R.color.white
                        )
                    }
                    holder.managerButton.setOnClickListener {
                        enterMaterialDetail(material)
                    }
                    holder.noteIcon.setOnClickListener {
                        findNote(material)
                    }
                    val fileExtension = material.extension ?: ""
                    if (!TextHighlightUtils.isEmptyText(fileExtension)) {
                        Glide.with(requireContext()).clear(holder.fileIcon)
                        holder.fileIcon.setImageResource(
                            LibraryMaterialSelection.getFileIconResId(
                                fileExtension
                            )
                        )
                        // Shows the duration only when AppUtils2 reports an archive or video
                        // extension. All other rows hide it so a recycled row does not show a
                        // stale value.
                        if (AppUtils2.isArchiveExtension(fileExtension)
                            || AppUtils2.isVideoExtension(fileExtension)
                        ) {
                            holder.durationView.text = LibraryMaterialSelection.formatDuration(
                                material.audioLength
                            )
                            holder.durationView.visibility = View.VISIBLE
                        } else {
                            holder.durationView.visibility = View.GONE
                        }
                        holder.fileIcon.visibility = View.VISIBLE
                        // Only image and video extensions load a thumbnail into fileIcon. Other
                        // types keep the static icon set just above.
                        if (AppUtils2.isImageExtension(fileExtension)
                            || AppUtils2.isVideoExtension(fileExtension)
                        ) {
                            loadThumbnail(material, holder.fileIcon)
                        }
                    }
                    holder.itemView.setOnClickListener {
                        if (isMultiSelect) {
                            materials[position].isSelected = !materials[position].isSelected
                            notifyItemChanged(position)
                            updateActionMode()
                        } else {
                            enterMaterialDetail(material)
                        }
                    }
                    holder.itemView.setOnLongClickListener {
                        startMultiSelect(material, position)
                        true
                    }
                    transcribeMaterial(holder, material)
                }
            } else if (type == TYPE_ALL) {
                val holder = viewHolder as HeaderHolder
                // The cloud space view appears only on the TAB_ALL tab.
                if (currentTab == FilterType.TAB_ALL) {
                    holder.cloudSpaceView.visibility = View.VISIBLE
                } else {
                    holder.cloudSpaceView.visibility = View.GONE
                }
                // Sort orders not listed here leave sortView as it was.
                when (sortType) {
                    SortOrder.TITLE -> v_2.y(holder.sortView, SortOrder.TITLE.resId)
                    SortOrder.SIZE -> v_2.y(holder.sortView, SortOrder.SIZE.resId)
                    SortOrder.DATE_CREATED -> v_2.y(holder.sortView, SortOrder.DATE_CREATED.resId)
                    else -> {
                    }
                }

                holder.sortView.setOnClickListener {
                    showSheetSort()
                }
                // The icon follows the current viewMode, so it is reset each time the header is
                // bound.
                holder.viewModeSwitch.setImageResource(LibraryMaterialSelection.getViewSwitchIcon(viewMode))
                holder.viewModeSwitch.setOnClickListener {
                    switchViewMode(holder)
                }
            } else if (type == TYPE_VIDEO) {
                val holder = viewHolder as DateHolder
                // Uses the same header offset as the material rows, so a TYPE_VIDEO row at
                // position 4 shows materials[3].name outside multi-select.
                holder.dateView.text = materials[if (isMultiSelect) {position} else {position - 1}].name
            } else if (type == TYPE_AUDIO) {
                val holder = viewHolder as EmptyViewHolder
                // The empty view appears only on the TAB_ALL tab.
                if (currentTab == FilterType.TAB_ALL) {
                    holder.emptyView.visibility = View.VISIBLE
                } else {
                    holder.emptyView.visibility = View.GONE
                }
            }
        }
    }
}
