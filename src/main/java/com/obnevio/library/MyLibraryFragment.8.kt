package com.obnevio.library

import android.os.Handler
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.library.view.SectorProgressBar
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Serves as the host for the library list and its refresh, library, message and action-mode
 * callbacks; the holders below are inner classes so they can reach its activity and
 * importGuideClick.
 */
open class MyLibraryFragment : EvernoteFragment(),
        SwipeRefreshLayout.OnRefreshListener,
        LibraryCallback,
        Handler.Callback,
        ActionMode.Callback {

    inner class GridItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, so the item layout must contain every id; a missing
         * one fails at construction, since these properties are non-null.
         */
        val transcribeContainer: FrameLayout = itemView.findViewById(R.id.material_item_transcribe_container)
        val download: ImageView = itemView.findViewById(R.id.material_item_download)
        val icon: ImageView = itemView.findViewById(R.id.material_item_icon)
        val transcribe: ImageView = itemView.findViewById(R.id.material_item_transcribe)
        val transcribeLoading: ImageView = itemView.findViewById(R.id.material_item_transcribe_loading)
        val more: ImageView = itemView.findViewById(R.id.material_item_more)
        val multiSelect: ImageView = itemView.findViewById(R.id.material_item_multi_select)
        val fileName: TextView = itemView.findViewById(R.id.material_item_file_name)
        val play: ImageView = itemView.findViewById(R.id.material_item_play)
        val progressBar: SectorProgressBar = itemView.findViewById(R.id.material_item_progressbar)
        val imgSrc: ImageView = itemView.findViewById(R.id.material_item_img_src)
        val uploadIcon: ImageView = itemView.findViewById(R.id.material_item_upload_icon)

        /**
         * The view tag records which kind this holder was built as, so code holding only the item
         * view can tell the kinds apart.
         */
        init {
            itemView.tag = typeFile
        }
    }

    inner class ListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById(R.id.material_item_icon)
        val fileName: TextView = itemView.findViewById(R.id.material_item_file_name)
        val fileTime: TextView = itemView.findViewById(R.id.material_item_file_time)
        val fileSize: TextView = itemView.findViewById(R.id.material_item_file_size)
        val audioLength: TextView = itemView.findViewById(R.id.material_item_audio_length)
        val transcribeContainer: FrameLayout = itemView.findViewById(R.id.material_item_transcribe_container)
        val transcribeLoading: ImageView = itemView.findViewById(R.id.material_item_transcribe_loading)
        val transcribe: ImageView = itemView.findViewById(R.id.material_item_transcribe)
        val download: ImageView = itemView.findViewById(R.id.material_item_download)
        val play: ImageView = itemView.findViewById(R.id.material_item_play)
        val progressBar: SectorProgressBar = itemView.findViewById(R.id.material_item_progressbar)
        val more: ImageView = itemView.findViewById(R.id.material_item_more)
        val uploadIcon: ImageView = itemView.findViewById(R.id.material_item_upload_icon)
        val multiSelect: ImageView = itemView.findViewById(R.id.material_item_multi_select)

        init {
            itemView.tag = typeImage
        }
    }

    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sortOrder: TextView = itemView.findViewById(R.id.material_sort_order)
        val switchView: ImageView = itemView.findViewById(R.id.material_switch_view)
        val importGuideLayout: ViewGroup = itemView.findViewById(R.id.material_import_guide_layout)
        private val importGuideBtn: Button = itemView.findViewById(R.id.material_import_guide_btn)

        init {
            itemView.tag = typeAll
            // If the fragment is detached or its activity is not a BaseActivity, the tap does
            // nothing, and no tracking event is sent either.
            importGuideBtn.onClick {
                (activity as? BaseActivity)?.let {
                    // Logged before the guide opens, so the click is counted even if
                    // importGuideClick fails.
                    Eldaren.collect(OptionTracker.MaterialImportGuideButtonClicked())
                    importGuideClick(it)
                }
            }
        }
    }

    inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = itemView.findViewById(R.id.material_item_create_date)

        init {
            itemView.tag = typeAll
        }
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val importGuideLayout: ViewGroup = itemView.findViewById(R.id.material_import_guide_layout)
        private val importGuideBtn: Button = itemView.findViewById(R.id.material_import_guide_btn)

        init {
            itemView.tag = typeAll
            importGuideBtn.onClick {
                (activity as? BaseActivity)?.let {
                    // Same button ids as the header, but a separate event, so taps from the empty
                    // state are counted apart from taps in the header.
                    Eldaren.collect(OptionTracker.MaterialEmptyGuideButtonClicked())
                    importGuideClick(it)
                }
            }
        }
    }
}
